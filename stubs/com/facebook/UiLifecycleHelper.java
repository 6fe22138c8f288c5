// Stand-in for Facebook SDK 3.x's UiLifecycleHelper: ties the active session's callback to the activity's life.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(activity));
		}
	}

	public void onResume() {
		Session.getActiveSession().removeCallback(callback);
		Session.getActiveSession().addCallback(callback);
	}

	public void onPause() {
		Session.getActiveSession().removeCallback(callback);
	}

	// Nothing comes back from other activities: the local session needs no login screen.
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
	}

	/**
	 * Empty here; the SDK's helper saves the active session into outState so it survives
	 * re-creation.
	 */
	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		Session.getActiveSession().removeCallback(callback);
	}
}
