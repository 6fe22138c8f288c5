// Stand-in for the Naver IAP SDK's payment activity (obfuscated class name kept): no Naver store here, so a payment is cancelled unpaid.
package com.nhn.android.appstore.iap.d;

import android.app.Activity;

import com.nhn.android.appstore.iap.e.a_2.RequestType;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class a_2 extends Activity {

	private String appCode;

	protected void initialize(String appCode, String key) {
		this.appCode = appCode;
	}

	protected void requestPayment(String productCode, int price, String extra) {
		String result;
		try {
			result = new JSONObject().put("code", "ERS001").put("message", "Naver store not available; payment cancelled")
					.put("productCode", productCode).put("appCode", appCode).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		onPaymentCanceled(new com.nhn.android.appstore.iap.e.a_2(RequestType.PAYMENT, result, extra));
	}

	public abstract void onReceivedProductInfos(com.nhn.android.appstore.iap.e.a_2 response);

	public abstract void onReceivedReceipt(com.nhn.android.appstore.iap.e.a_2 response);

	public abstract void onReceivedLicenses(com.nhn.android.appstore.iap.e.a_2 response);

	public abstract void onReceivedPaymentSeq(com.nhn.android.appstore.iap.e.a_2 response);

	public abstract void onPaymentCompleted(com.nhn.android.appstore.iap.e.a_2 response);

	public abstract void onPaymentCanceled(com.nhn.android.appstore.iap.e.a_2 response);

	public abstract void onError(com.nhn.android.appstore.iap.e.a_2 response);
}
