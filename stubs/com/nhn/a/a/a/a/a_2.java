// Stand-in for the Naver IAP SDK's context (obfuscated class name kept).
package com.nhn.a.a.a.a;

public class a_2 {

	private static final a_2 instance = new a_2();

	public static a_2 getInstance() {
		return instance;
	}

	public String getWebHost() {
		return "https://m.store.naver.com";
	}
}
