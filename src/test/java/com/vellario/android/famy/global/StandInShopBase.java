/*
 * Logs a member in against the server before each test; JUnit runs StandInTest's @Before first, so
 * that server is already up. charge records a heart purchase directly through ServerApi, and
 * balance and owns read the result back from the server.
 */
package com.vellario.android.famy.global;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A member logged in against the stand-in server; hearts are bought through the server's charge call. */
public abstract class StandInShopBase extends StandInTest {
	int usn;

	@Before
	public void logIn() throws Exception {
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		// AsyncTasks run inline on the caller, so each server call has finished when it returns.
		// The setting is static, which is why stop resets it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		UserSession.RefreshSession(ctx, "LOGIN");
		ServerApi.resetServerSettings(ctx);
		usn = UserSession.getUsn(ctx);
	}

	@After
	public void stop() {
		ShadowPausedAsyncTask.overrideExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
	}

	void charge(String billingId) {
		ServerApi.setBuyHeartAddItem(ctx, billingId, billingId, "order-" + billingId, "", "token-" + billingId, 0, "", "GOOGLE_PURCHASE", "0");
	}

	int balance() {
		ServerApi.resetMemberBalance(ctx, usn);
		return UserSession.getBalance(ctx);
	}

	boolean owns(int goodsSn) {
		for (InventoryItem i : ServerApi.getMyItemList(ctx, "HAVE", usn, 0)) if (i.goodsSn == goodsSn) return true;
		return false;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
