// Stand-in for the ONE store IAP plugin's request builder (obfuscated class name kept).
package com.skplanet.dodo.a.d;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {

	private final String appId;
	private final String productId;

	public a_2(String appId, String productId) {
		this.appId = appId;
		this.productId = productId;
	}

	public String build() {
		try {
			return new JSONObject().put("appid", appId).put("product_id", productId).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
