// Stand-in for Facebook SDK 3.x's WebDialog: showing it posts its parameters to the local graph and reports the new id.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final Session session;
	private final String graphPath;
	private final String idKey;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	private WebDialog(Builder builder) {
		session = builder.session;
		graphPath = builder.graphPath;
		idKey = builder.idKey;
		parameters = builder.parameters;
		listener = builder.listener;
	}

	/**
	 * Sends at once with no dialog or user step, so the listener never sees a cancel; the SDK
	 * shows a web page the user may close, which it reports as FacebookOperationCanceledException.
	 */
	public void show() {
		new Request(session, graphPath, parameters, HttpMethod.POST, new Request.Callback() {
			public void onCompleted(Response response) {
				if (listener == null) {
					return;
				}
				if (response.getError() != null) {
					listener.onComplete(null, new FacebookException(response.getError().getErrorMessage()));
				} else {
					Bundle values = new Bundle();
					values.putString(idKey, (String) response.getGraphObject().getProperty("id"));
					values.putString("to", parameters.getString("to"));
					listener.onComplete(values, null);
				}
			}
		}).executeAsync();
	}

	public static class Builder {
		final Session session;
		final String graphPath;
		final String idKey;
		final Bundle parameters;
		OnCompleteListener listener;

		Builder(Session session, String graphPath, String idKey, Bundle parameters) {
			this.session = session;
			this.graphPath = graphPath;
			this.idKey = idKey;
			this.parameters = parameters != null ? parameters : new Bundle();
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(this);
		}
	}

	public static class RequestsDialogBuilder extends Builder {
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(session, "apprequests", "request", parameters);
		}
	}

	public static class FeedDialogBuilder extends Builder {
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(session, "me/feed", "post_id", parameters);
		}

		public FeedDialogBuilder setTo(String id) {
			parameters.putString("to", id);
			return this;
		}
	}
}
