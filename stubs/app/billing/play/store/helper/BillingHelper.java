// Stand-in for the app's Play Billing helper: no store here, so a purchase flow ends unpaid unless a test sets a purchase.
package app.billing.play.store.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

public class BillingHelper {

	public interface BillingListener {
		void onBillingClientSetupFinished();
		void onConsumeFinished(String token, int result);
		void onPurchasesUpdated(List<Purchase> purchases);
	}

	// Play Billing response codes.
	static final int OK = 0;
	static final int ITEM_NOT_OWNED = 8;
	static final int SERVICE_DISCONNECTED = -1;

	// The store's side, shared by every helper: purchases a test has allowed, and purchases owned.
	private static final List<Purchase> allowed = new ArrayList<Purchase>();
	private static final List<Purchase> owned = new ArrayList<Purchase>();

	private final BillingListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int responseCode = OK;

	public BillingHelper(Activity activity, BillingListener listener) {
		this.listener = listener;
		// Setup always reports finished on the next main-looper turn, whereas a Play Billing
		// client reports only after its store connection succeeds.
		handler.post(new Runnable() {
			public void run() {
				BillingHelper.this.listener.onBillingClientSetupFinished();
				queryPurchases();
			}
		});
	}

	// For tests only: the next purchase flow for this purchase's SKU ends paid with it.
	public static void allowPurchaseForTest(Purchase purchase) {
		allowed.add(purchase);
	}

	public void initiatePurchaseFlow(String skuId, String billingType) {
		initiatePurchaseFlow(skuId, null, billingType);
	}

	public void initiatePurchaseFlow(String skuId, ArrayList<String> oldSkus, String billingType) {
		final List<Purchase> bought = new ArrayList<Purchase>();
		for (Iterator<Purchase> it = allowed.iterator(); it.hasNext(); ) {
			Purchase purchase = it.next();
			if (purchase.getSku().equals(skuId)) {
				it.remove();
				bought.add(purchase);
				break;
			}
		}
		// The purchase is owned once the flow delivers it, so a query made meanwhile does not deliver it a second time.
		handler.post(new Runnable() {
			public void run() {
				owned.addAll(bought);
				listener.onPurchasesUpdated(bought);
			}
		});
	}

	public void consumeAsync(final String purchaseToken) {
		int result = ITEM_NOT_OWNED;
		for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
			if (it.next().getPurchaseToken().equals(purchaseToken)) {
				it.remove();
				result = OK;
				break;
			}
		}
		final int consumeResult = result;
		handler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchaseToken, consumeResult);
			}
		});
	}

	// The store lists the heart products of the stand-in server's catalogue (stubs/server/catalogue.json), priced in won.
	public void querySkuDetailsAsync(String itemType, List<String> skuList, final SkuDetailsResponseListener detailsListener) {
		final List<SkuDetails> details = new ArrayList<SkuDetails>();
		// Products come from a file relative to the working directory rather than from Google
		// Play, and only for the inapp type.
		try {
			JSONArray products = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/catalogue.json")), "UTF-8")).getJSONArray("charge_products");
			for (int n = 0; n < products.length(); n++)
				if (itemType.equals("inapp") && skuList.contains(products.getJSONObject(n).getString("billing_id")))
					details.add(new SkuDetails(new JSONObject().put("productId", products.getJSONObject(n).getString("billing_id"))
							.put("price", NumberFormat.getCurrencyInstance(Locale.KOREA).format(products.getJSONObject(n).getInt("price"))).toString()));
		} catch (Exception e) {
			// no catalogue: the store lists nothing
		}
		handler.post(new Runnable() {
			public void run() {
				detailsListener.onSkuDetailsResponse(new SkuDetails.SkuDetailsResult(details));
			}
		});
	}

	public void queryPurchases() {
		final List<Purchase> purchases = new ArrayList<Purchase>(owned);
		handler.post(new Runnable() {
			public void run() {
				listener.onPurchasesUpdated(purchases);
			}
		});
	}

	public void destroy() {
		// Only the reported code changes: no connection is closed and later calls still deliver.
		responseCode = SERVICE_DISCONNECTED;
	}

	public int getBillingClientResponseCode() {
		return responseCode;
	}
}
