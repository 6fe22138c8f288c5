// Stand-in for the Naver IAP SDK's CPA web view (obfuscated class name kept).
package com.nhn.android.appstore.iap.cpa;

import android.app.Activity;
import android.webkit.WebView;

public class b extends WebView {

	final com.nhn.a.a.a_2 eventListener;

	public b(Activity activity, com.nhn.a.a.a_2 eventListener) {
		super(activity);
		this.eventListener = eventListener;
	}
}
