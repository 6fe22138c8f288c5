// Stand-in for the Naver IAP SDK's web view header helper (obfuscated class name kept).
package com.nhn.a.a;

import java.util.HashMap;
import java.util.Map;

public class f {

	private static String appCode;
	private static String sdkType;

	public static void initailize(String code, String type) {
		appCode = code;
		sdkType = type;
	}

	public static Map<String, String> getWebViewHeaderMap(String url) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("appCode", appCode);
		headers.put("sdkType", sdkType);
		return headers;
	}
}
