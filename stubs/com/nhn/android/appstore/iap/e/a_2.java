// Stand-in for the Naver IAP SDK's response object (obfuscated class name kept).
package com.nhn.android.appstore.iap.e;

public class a_2 {

	public enum RequestType {
		PRODUCT_INFOS("product infos"), RECEIPT("receipt"), LICENSES("licenses"), PAYMENT("payment");

		private final String desc;

		RequestType(String desc) {
			this.desc = desc;
		}

		public String getDesc() {
			return desc;
		}
	}

	private final RequestType requestType;
	private final String result;
	private final String extraValue;

	public a_2(RequestType requestType, String result, String extraValue) {
		this.requestType = requestType;
		this.result = result;
		this.extraValue = extraValue;
	}

	public RequestType getRequestType() {
		return requestType;
	}

	public String getResult() {
		return result;
	}

	public String getExtraValue() {
		return extraValue;
	}
}
