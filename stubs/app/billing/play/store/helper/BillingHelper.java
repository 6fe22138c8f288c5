// Stand-in for the app's Play Billing helper: no store here, so a purchase flow ends unpaid unless a test sets a purchase.
package app.billing.play.store.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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
				owned.add(purchase);
				bought.add(purchase);
				break;
			}
		}
		handler.post(new Runnable() {
			public void run() {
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

	// The store here sells nothing, so no SKU has details.
	public void querySkuDetailsAsync(String itemType, List<String> skuList, final SkuDetailsResponseListener detailsListener) {
		handler.post(new Runnable() {
			public void run() {
				detailsListener.onSkuDetailsResponse(new SkuDetails.SkuDetailsResult(new ArrayList<SkuDetails>()));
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
		responseCode = SERVICE_DISCONNECTED;
	}

	public int getBillingClientResponseCode() {
		return responseCode;
	}
}
