// Stand-in for Facebook SDK 3.x's Request: the graph is kept in this process; a POST stores an object and returns its new id, a GET reads one back.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private static final Map<String, JSONObject> graph = new HashMap<String, JSONObject>();
	private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Bundle params = new Bundle();
		// Only the bitmap's size is stored, whereas the SDK's request uploads the image itself.
		params.putInt("width", image.getWidth());
		params.putInt("height", image.getHeight());
		return new Request(session, "me/photos", params, HttpMethod.POST, callback);
	}

	public static void executeBatchAsync(Request... requests) {
		// Each request runs and calls back on its own, whereas the SDK sends them as one batch.
		for (Request request : requests) {
			request.executeAsync();
		}
	}

	public void executeAsync() {
		// Runs on the main looper's next turn and returns nothing, whereas the SDK runs a
		// background task and returns it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Response response = execute();
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	private Response execute() {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError("An active access token must be used"));
		}
		if (httpMethod == HttpMethod.GET) {
			JSONObject object = graphPath.equals("me") ? session.user : graph.get(graphPath);
			return object == null ? new Response(null, new FacebookRequestError("Unknown object: " + graphPath))
					: new Response(GraphObject.Factory.create(object, GraphObject.class), null);
		}
		JSONObject object = new JSONObject();
		try {
			for (String key : parameters.keySet()) {
				object.put(key, parameters.get(key));
			}
			object.put("from", session.user);
			String id = String.valueOf(nextId.incrementAndGet());
			graph.put(id, object.put("id", id));
			return new Response(GraphObject.Factory.create(new JSONObject().put("id", id), GraphObject.class), null);
		} catch (JSONException e) {
			return new Response(null, new FacebookRequestError(e.getMessage()));
		}
	}

}
