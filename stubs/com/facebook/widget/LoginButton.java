// Stand-in for Facebook SDK 3.x's LoginButton: a click opens the session for the local account (or closes it) and fetches the user.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

public class LoginButton extends Button {

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	private UserInfoChangedCallback userInfoChangedCallback;

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		// Sets no label; the SDK's button shows its own log in and log out text.
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					// Closes at once; the SDK's button first asks the user to confirm logging out.
					session.close();
				} else {
					Session.openActiveSession((Activity) getContext(), true, null);
				}
				fetchUserInfo();
			}
		});
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		userInfoChangedCallback = callback;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		fetchUserInfo();
	}

	private void fetchUserInfo() {
		final Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			if (userInfoChangedCallback != null) {
				userInfoChangedCallback.onUserInfoFetched(null);
			}
			return;
		}
		new Request(session, "me", null, HttpMethod.GET, new Request.Callback() {
			public void onCompleted(Response response) {
				if (userInfoChangedCallback != null && response.getGraphObject() != null) {
					userInfoChangedCallback.onUserInfoFetched(response.getGraphObject().cast(GraphUser.class));
				}
			}
		}).executeAsync();
	}
}
