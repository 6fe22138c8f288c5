// Stand-in for the Kakao Navi SDK's KakaoNaviService: navigation opens the destination with a geo: view intent.
package com.kakao.kakaonavi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class KakaoNaviService {

	public static void navigate(Context context, KakaoNaviParams params) {
		// The options on params are never read here; the Kakao Navi SDK passes them on to
		// KakaoNavi.
		Location to = params.destination;
		String point = to.y + "," + to.x;
		context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(to.name) + ")")));
	}
}
