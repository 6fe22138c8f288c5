package com.vellario.android.famy.global;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * The push service the GCM library calls: a new registration id goes to the app's server; each pushed message (the JSON of
 * getMessageInfo in the extra "message") is counted and kept as the screens read it, then handed to the open screens.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		GcmHelper.updateRegistration(context, registrationId, UserSession.getUsn(context));
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}

	@Override
	protected void onError(Context context, String errorId) {
		AppUtil.setLog("GCM error : " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		PushMessage msg = ServerApi.getMessageInfo(context, intent.getStringExtra("message"));
		if (msg == null)
			return;
		int type = msg.messageType;
		if (type == 10001 || type == 13001 || type == 15001 || type == 18001 || type == 18002 || type == 19001) {
			// a received row: mine (usn) from the sender (tusn); a location request waits unanswered (N)
			DatabaseHelper.getInstance(context).getWritableDatabase().execSQL("INSERT INTO message VALUES (null, ?, ?, ?, ?, 20002, ?, ?, ?, ?, 0, 0)",
					new Object[]{msg.groupSn, UserSession.getUsn(context), msg.usn, type, type == 13001 ? "N" : "", msg.attachName,
							msg.message.replace("'", "\u2032"), msg.regDate});
			// the group chat's count is kept under usn 0, a member's under the sender
			ServerApi.setNewMessageCount(context, type, msg.groupSn, type >= 18001 ? 0 : msg.usn);
		} else if (type == 50002) {
			ServerApi.setNotifyLocation(context, msg.groupSn, msg.usn);
		} else if (type == 11001) {
			// the invitation's group is read with the others before the screens ask about it, as the app's own invites do
			ServerApi.setMyFamilyGroup(context, null, null);
		}
		AppUtil.displayMessage(context, msg);
	}
}
