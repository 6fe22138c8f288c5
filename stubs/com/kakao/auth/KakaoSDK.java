// Stand-in for the Kakao SDK's KakaoSDK: the application registers its adapter here.
package com.kakao.auth;

public final class KakaoSDK {

	private static KakaoAdapter adapter;

	public static void init(KakaoAdapter kakaoAdapter) {
		adapter = kakaoAdapter;
	}

	public static KakaoAdapter getAdapter() {
		return adapter;
	}
}
