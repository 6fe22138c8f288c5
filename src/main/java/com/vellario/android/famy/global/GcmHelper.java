package com.vellario.android.famy.global;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMRegistrar;

/**
 * Sends the device's GCM registration id to the app's server (update_member_device).
 */
public class GcmHelper {

	/** True when the server took the id; the device is then marked registered on the server. */
	public static boolean updateRegistration(Context context, String regId, int usn) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String telecom = telephony == null ? "" : telephony.getNetworkOperatorName();
		ApiResult result = ServerApi.updateDevice(context, regId, telecom, String.valueOf(usn));
		GCMRegistrar.setRegisteredOnServer(context, result.IsOk);
		return result.IsOk;
	}
}
