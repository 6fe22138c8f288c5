// Stand-in for the ONE store IAP plugin (obfuscated class name kept): no ONE store client here, so every request fails unpaid.
package com.skplanet.dodo;

import android.content.Context;

public class a_2 {

	// The plugin's callback: a() gets a response, onError() a failure.
	public abstract static class a_3 {
		protected abstract void a(com.skplanet.dodo.pdu.b_2 response);

		public abstract void onError(String code, String message, String detail);
	}

	private a_2() {
	}

	public static a_2 getPlugin(Context context, String mode) {
		return new a_2();
	}

	public void sendPaymentRequest(String appId, String productId, String productName, String tid, String bpInfo,
			String extras, boolean subscription, a_3 callback) {
		unavailable(callback);
	}

	public void sendPaymentRequest(a_3 callback, String request) {
		unavailable(callback);
	}

	public void sendCommandChangeProductProperties(a_3 callback, ProcessType processType, String appId, String action,
			String productId) {
		unavailable(callback);
	}

	private static void unavailable(a_3 callback) {
		callback.onError("-1", "ONE store client not available", "no payment was made");
	}
}
