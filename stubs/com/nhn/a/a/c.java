// Stand-in for the Naver IAP SDK's CPA manager (obfuscated class name kept): without a Naver login there is no goal URL.
package com.nhn.a.a;

public class c {

	private static c instance;

	private c() {
	}

	public static void initailize(com.nhn.android.appstore.iap.cpa.a_2 config) {
		instance = new c();
	}

	public static c getInstance() {
		return instance;
	}

	public String getCPAGoalUrlAccordingToLogin() {
		return "";
	}
}
