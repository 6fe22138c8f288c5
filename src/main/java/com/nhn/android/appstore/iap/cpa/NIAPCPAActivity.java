/*
 * Hosts a conversion-event page for the in-app store. onCreate first builds the view and manager,
 * then loads the goal URL into that view. initCpaView must run before loadCpaUrl, because
 * loadCpaUrl reads cpaManager and cpaWebView, which only initCpaView assigns. The listener arrives
 * through the launching intent as a bridge parcelable. It receives the error result whenever
 * set-up fails, and the activity then finishes.
 */
package com.nhn.android.appstore.iap.cpa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.nhn.a.a.c;
import com.nhn.a.a.e;
import com.nhn.a.a.f;

import java.util.Map;

/**
 * 전환 이벤트를 위한 액티비티 
 * 
 */
public class NIAPCPAActivity extends Activity {
	private b cpaWebView = null;
	private c cpaManager;
	private String appCode;
	
	private com.nhn.a.a.a_2 eventListener = null;
	
	private void loadCpaUrl() throws com.nhn.a.a.a.b.b {
		
		Intent intent = getIntent();
		appCode = intent.getStringExtra("appCode");
		
		String goalUrl = cpaManager.getCPAGoalUrlAccordingToLogin();

		// An empty goal URL stops loading before anything is initialised with the app code.
		if(goalUrl.equals("")) {
			throw new com.nhn.a.a.a.b.b(e.INVALID_PARAMETERS, "InAppCpaActivity event listener is null!");
		}
		
		f.initailize(appCode, "INAPP");
		
		String url = getCPAGoalUrl(goalUrl);
		// The header map is built from the bare goal URL, while the address actually loaded is the
		// wrapped one from getCPAGoalUrl.
		Map<String, String> headerMap = f.getWebViewHeaderMap(goalUrl);
		cpaWebView.loadUrl(url, headerMap);
	
	}

	private void initCpaView() throws com.nhn.a.a.a.b.b {
		eventListener = getEventListenerFromIntent();
		
		if(eventListener == null) {
			throw new com.nhn.a.a.a.b.b(e.SDK_PROCESSING_ERROR, "InAppCpaActivity event listener is null!");
		}
		
		c.initailize(new a_2());
		cpaManager = c.getInstance();
		
		cpaWebView = new b(this, eventListener);
		cpaWebView.setVisibility(View.VISIBLE);
		setContentView(cpaWebView);
	}

	private com.nhn.a.a.a_2 getEventListenerFromIntent() {
		Intent intent = getIntent();
		NIAPCPAActivityEventListenerBridge bridge =  
			(NIAPCPAActivityEventListenerBridge) intent.getParcelableExtra(NIAPCPAActivityEventListenerBridge.EVENT_LISTENER_BRIDGE_KEY);
		com.nhn.a.a.a_2 eventListener = bridge.getEventListener();
		return eventListener;
	}
	
	/**
	 * Concatenates a fixed login prefix, the web host from the shared context instance and the
	 * goal path with no encoding, so host "h" and goal "/g" give prefix + "h/g"; goalUrl must
	 * therefore carry its own leading separator.
	 */
	public String getCPAGoalUrl(String goalUrl) {

		com.nhn.a.a.a.a.a_2 iapContext = com.nhn.a.a.a.a.a_2.getInstance();
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("https://nid.naver.com/nidlogin.login?svctype=262144&url=");
		sb.append(iapContext.getWebHost());
		sb.append(goalUrl);
		return sb.toString();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			initCpaView();		
			loadCpaUrl();

		} catch (com.nhn.a.a.a.b.a_2 e) {
			Log.e("InAppCpaActivity", "InAppCpaActivity onCreate() error has occured!", e);
			
			eventListener.onError( e.toErrorResult());
			finish();
		}
	}
	
}
