// Stand-in for the GCM client library's GCMBaseIntentService: hands the app's push service the intents the library receives (registration and messages).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		// Only these four cases are handled; the SDK's service also holds a wake lock, retries
		// failed registrations and reports deleted messages to onDeletedMessages.
		if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
			onMessage(this, intent);
		else if (intent.getStringExtra("error") != null)
			onError(this, intent.getStringExtra("error"));
		else if (intent.getStringExtra("unregistered") != null)
			onUnregistered(this, intent.getStringExtra("unregistered"));
		else if (intent.getStringExtra("registration_id") != null)
			onRegistered(this, intent.getStringExtra("registration_id"));
	}

	// The host has no service runner here: the named service is made and handles the intent at once, on the calling thread.
	static void runIntentInService(Context context, Intent intent, String className) {
		try {
			GCMBaseIntentService service = (GCMBaseIntentService) Class.forName(className).getDeclaredConstructor().newInstance();
			service.attachBaseContext(context.getApplicationContext());
			service.onHandleIntent(intent);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(className, e);
		}
	}
}
