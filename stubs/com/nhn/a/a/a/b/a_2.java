// Stand-in for the Naver IAP SDK's base exception (obfuscated class name kept).
package com.nhn.a.a.a.b;

import com.nhn.a.a.e;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 extends Exception {

	private final e code;

	public a_2(e code, String message) {
		super(message);
		this.code = code;
	}

	public String toErrorResult() {
		try {
			return new JSONObject().put("code", code.name()).put("message", getMessage()).toString();
		} catch (JSONException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
