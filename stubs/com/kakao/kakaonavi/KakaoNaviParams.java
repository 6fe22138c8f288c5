// Stand-in for the Kakao Navi SDK's KakaoNaviParams.
package com.kakao.kakaonavi;

public class KakaoNaviParams {

	final Location destination;
	NaviOptions options;

	private KakaoNaviParams(Location destination) {
		this.destination = destination;
	}

	public static Builder newBuilder(Location destination) {
		return new Builder(new KakaoNaviParams(destination));
	}

	public static class Builder {
		private final KakaoNaviParams params;

		Builder(KakaoNaviParams params) {
			this.params = params;
		}

		public Builder setNaviOptions(NaviOptions options) {
			params.options = options;
			return this;
		}

		public KakaoNaviParams build() {
			return params;
		}
	}
}
