package com.vellario.android.famy.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Java script bridge.
 */
public class JavaScriptBridge {

	Activity activity;
	Context context;
	WebView webView;
	/**
	 * Holds the URL string given to the constructor.
	 */
	String payload;
	/**
	 * Set by execAPI before DelayedAlertTask starts, and read when its dialog is shown.
	 */
	String alertMessage;
	
	/**
	 * Instantiates a new Java script bridge.
	 *
	 * @param activity  the activity
	 * @param context   the context
	 * @param webView   the web view
	 * @param urlString the url string
	 */
	public JavaScriptBridge(Activity activity, Context context, WebView webView, String urlString) {
		this.activity = activity;
		this.context = context;
		this.webView = webView;
		this.payload = urlString;
	} // end JavaScriptBridge constructor
	
	/**
	 * Exec api.
	 *
	 * @param apiName the api name
	 */
	@android.webkit.JavascriptInterface
	public void execAPI(String apiName) {		
		// 이벤트 아이템 지급
		if (apiName.equals("EVENT_20131105_001")) 
		{
			String eventKey = apiName;
			// The event key is the API name itself. The server's message is shown in both
			// outcomes.
			ApiResult result = ServerApi.setEventItem(context, eventKey, UserSession.getUsn(context), "");
			if (result.IsOk)
			{
				// 플레이 스토어 앱 페이지를 연다.
				Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.vellario.android.famy.global&referrer=utm_source%3Dfamy%26utm_medium%3Dupgrade%26utm_campaign%3Dapps");
				// The store page opens before the inventory reload, so the reload runs while that
				// page is in front.
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(i);
				// 앱 인벤토리 받아온다.
				UserSession.setInventoryInfo(context, ServerApi.getMyItemList(context, "HAVE", UserSession.getUsn(context), 0));
				// 내 아이템 정보 갱신
				UserSession.setMyItem(context, ServerApi.setMyItemInfo(UserSession.getInventoryInfo(context)));
				// 3초 후 메세지를 DialogBox로 보여준다.
				alertMessage = result.Message;
				// alertMessage must already be set here, because the dialog reads the field rather
				// than the task result.
				new DelayedAlertTask().execute();
			} // end if
			else
			{
				// On failure the server message is shown at once, with no delay.
				activity.runOnUiThread(new Runnable() { public void run() {
				new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.Common_Alert))
				.setMessage(result.Message)
				.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 아무것도 하지 않음
					} // end onClick
				}).show();
				}});
			} // end else
		} // end if
		// 카카오톡 추천
		else if (apiName.equals("KAKAOTALK_RECOMMEND")) {
			// The server is notified only if the user confirms. Cancel does nothing.
			activity.runOnUiThread(new Runnable() { public void run() {
			new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.Common_Alert))
					.setMessage(context.getString(R.string.JavaScriptInterface_0))
					.setPositiveButton(context.getString(R.string.JavaScriptInterface_1), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Date today = new Date();
							// 서버에 발송 신호를 보낸다. 
							JSONObject jsonUsed = new JSONObject();
							try {
								jsonUsed.put("sns", "kakao");
								jsonUsed.put("usn", UserSession.getUsn(context));
								// Milliseconds since the epoch, taken when the user confirms.
								jsonUsed.put("timestamp", today.getTime());
							} catch (JSONException jsonExcep) {
								// If a put fails, the request is still sent with whatever keys
								// were added before the failure.
								jsonExcep.printStackTrace();
							}
							new AsyncTask<Void, Void, Void>() { protected Void doInBackground(Void... params) {
							ApiResult result = ServerApi.getServerHash(context, jsonUsed.toString());

							if(result.IsOk) {

							}
							return null;
							}}.execute();
							
						} // end onClick
					}).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 아무것도 하지 않음
				} // end onClick
			}).show();
			}});
			
		} // end else if
	} // end execAPI

	/**
	 * Exec api.
	 *
	 * @param apiName    the api name
	 * @param parameters the parameters
	 */
	@android.webkit.JavascriptInterface
	public void execAPI(String apiName, String parameters) {
		if (apiName.equals("GET_COOKIE"))
		{
			
		} // end if
	} // end execAPI

	/**
	 * Reset and home.
	 */
	@android.webkit.JavascriptInterface
	public void resetAndHome() {
		// This only clears the back/forward history. It does not load any page.
		webView.clearHistory();
	} // end resetAndHome
	
	/**
	 * Waits three seconds off the UI thread, then shows alertMessage on the UI thread.
	 */
	private class DelayedAlertTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return simulateWork(params);
		} // end doInBackground
		
		@Override
		protected void onPostExecute(String[] result) {
			showResultDialog(result);
		} // end onPostExecute
		
		protected String[] simulateWork(Void... param) {
			 try {
				 // 3000 ms is three seconds. An interrupt ends the wait early, and the dialog
				 // still shows.
				 Thread.sleep(3000L);
			 } catch (InterruptedException e) {
				 // 아무 작업도 하지 않는다.
			 } // end catch
			 // The result is always null, and the dialog does not use it.
			 return null;
		} // end simulateWork
		
		protected void showResultDialog(String[] result) {
			new AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.Common_Alert))
			.setMessage(alertMessage)
			.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 아무것도 하지 않음
				} // end onClick
			}).show();
			super.onPostExecute(result);
		} // end showResultDialog
		
	} // end class DelayedAlertTask

	

} // end class JavaScriptBridge
