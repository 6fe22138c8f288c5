// Stand-in for Facebook SDK 3.x's FacebookDialog: the native share dialog needs the Facebook app installed.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

public class FacebookDialog {

	public enum ShareDialogFeature { SHARE_DIALOG }

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);
		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class PendingCall {
	}

	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		// Ignores the features; the SDK also checks that the installed app's version supports
		// them.
		return context.getPackageManager().getLaunchIntentForPackage("com.facebook.katana") != null;
	}
}
