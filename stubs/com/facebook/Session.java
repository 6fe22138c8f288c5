// Stand-in for Facebook SDK 3.x's Session: opens for a local account kept in the app's preferences; permissions asked for are granted.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this.permissions = Arrays.asList(permissions);
		}
	}

	private static Session activeSession;

	private final Context context;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	JSONObject user;

	Session(Context context) {
		this.context = context.getApplicationContext();
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	static void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		permissions.addAll(request.permissions);
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	// Opens for the local account: an id made on first use and kept in the app's preferences.
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		// allowLoginUI is ignored: the session opens at once with no login screen, whereas the
		// SDK's may show one and open later.
		if (activeSession == null) {
			activeSession = new Session(activity);
		}
		if (callback != null) {
			activeSession.addCallback(callback);
		}
		activeSession.open();
		return activeSession;
	}

	private void open() {
		SharedPreferences prefs = context.getSharedPreferences("com.facebook.session", Context.MODE_PRIVATE);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = String.valueOf(100000000000000L + new Random().nextInt(Integer.MAX_VALUE));
			prefs.edit().putString("id", id).commit();
		}
		try {
			user = new JSONObject().put("id", id).put("name", "Local User").put("first_name", "Local").put("username", "local." + id);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		permissions.clear();
		permissions.add("public_profile");
		setState(SessionState.OPENED);
	}

	public void close() {
		user = null;
		permissions.clear();
		setState(SessionState.CLOSED);
	}

	private void setState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}
}
