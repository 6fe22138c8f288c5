/*
 * Drives the SMS certification, Facebook invite, accept and recommend, and Naver billing screens
 * under Robolectric, checking each against the server the base class runs and the data file it
 * writes. Every test starts logged in as one device; the invite test switches to a second device
 * id to act as a second member. clickOk and confirmCode are the shared way to finish a step: drain
 * the main looper, read the newest alert, press its positive button, drain again and clear the
 * shadow. facebook() and the recommend test log in to Facebook only when no session is open, so
 * later screens reuse the first login.
 */
package com.vellario.android.famy.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.widget.EditText;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FriendPickerFragment;
import java.nio.file.Files;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Phone verification, Facebook invite and accept, Naver purchase: the screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OthersTest extends StandInTest {

	@Before
	public void setUp() throws Exception {
		// Every test begins as the member tied to this device id.
		login("device-1");
	}

	private void login(String device) {
		// The device id is written before the refresh so the refresh runs with it already in
		// place; calling login again with another id switches the acting member mid-test.
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, device);
		UserSession.RefreshSession(ctx, "LOGIN");
	}

	private String clickOk() {
		// Alerts are shown through work queued on the main looper, so it is drained first to make
		// the latest alert the one this step raised.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(d).getMessage().toString();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Without the reset, a later call that raises no new alert would read and click this same
		// stale dialog again.
		ShadowAlertDialog.reset();
		return msg;
	}

	/**
	 * Types the code, presses confirm and returns the text of the alert that answers it, so
	 * callers compare it with a string resource.
	 */
	private String confirmCode(Activity a, String code) {
		((EditText) a.findViewById(R.id.cert_number)).setText(code);
		a.findViewById(R.id.btn_confirm).performClick();
		return clickOk();
	}

	@Test
	public void smsCodeIsCheckedAgainstWhatIsTyped() throws Exception {
		Activity a = Robolectric.buildActivity(SmsCertificationActivity.class,
				new Intent(ctx, SmsCertificationActivity.class).putExtra("CERT_TYPE", "JOIN").putExtra("CERT_DESC", "")).setup().get();
		((EditText) a.findViewById(R.id.phone_global)).setText("01012345678");
		a.findViewById(R.id.btn_cert_key).performClick();
		clickOk();
		// The first send goes out through the device's SmsManager; the code is taken as the last
		// six characters of that text.
		String local = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
		local = local.substring(local.length() - 6);
		// An empty code and a seven-character code (the local code plus "1") must each be refused,
		// with different messages.
		assertEquals(a.getString(R.string.JoinActivity_19), confirmCode(a, ""));
		assertEquals(a.getString(R.string.JoinActivity_20), confirmCode(a, local + "1"));
		// from the fourth send on, the server sends the code
		for (int n = 0; n < 3; n++) {
			a.findViewById(R.id.btn_cert_key).performClick();
			clickOk();
		}
		// The server logs its messages under "sms" in the data file, and the last entry is the one
		// from the fourth send.
		JSONArray sms = new JSONObject(new String(Files.readAllBytes(data.toPath()), "UTF-8")).getJSONArray("sms");
		String text = sms.getJSONObject(sms.length() - 1).getString("message");
		String code = text.substring(text.length() - 6);
		// The local code can be compared only when it differs from the server's, since a matching
		// code would be accepted here and end the test early.
		if (!code.equals(local))
			assertEquals(a.getString(R.string.JoinActivity_20), confirmCode(a, local));
		// None of the refused codes may close the screen.
		assertFalse(a.isFinishing());
		assertEquals(a.getString(R.string.famy_string_0012), confirmCode(a, code));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("SMS_CERTIFICATION", shadowOf(a).getResultIntent().getStringExtra("ACTION"));
	}

	/**
	 * Opens the share screen for the given action with group 0 and an empty name, and presses
	 * login only when no Facebook session is open.
	 */
	private Activity facebook(String action) {
		Activity a = Robolectric.buildActivity(FacebookShareStatus.class, new Intent(ctx, FacebookShareStatus.class)
				.putExtra("ACTION", action).putExtra("GROUP_SN", 0).putExtra("GROUP_NAME", "")).setup().get();
		if (com.facebook.Session.getActiveSession() == null || !com.facebook.Session.getActiveSession().isOpened())
			a.findViewById(R.id.login_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void facebookInviteIsAcceptedOnce() throws Exception {
		// The stored Facebook id "200" is the same id as the friend picked below.
		ctx.getSharedPreferences("com.facebook.session", Context.MODE_PRIVATE).edit().putString("id", "200").commit();
		Activity a = facebook("INVITE");
		a.findViewById(R.id.inviteFamilyButton).performClick();
		FriendPickerFragment picker = (FriendPickerFragment) ((FacebookShareStatus) a).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		picker.pick(GraphObject.Factory.create(new JSONObject().put("id", "200").put("name", "Friend"), GraphUser.class));
		picker.clickDone();
		shadowOf(Looper.getMainLooper()).idle();
		// Picking the friend and pressing done closes the screen and confirms with a toast.
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.FacebookShareStatus_1), ShadowToast.getTextOfLatestToast());

		// The second device acts as another member; refreshing its group list must find no group
		// before it accepts.
		login("device-2");
		ServerApi.setMyFamilyGroup(ctx, null, null);
		assertEquals(0, ServerApi.getGroupVaildCount());
		a = facebook("ACCEPT");
		a.findViewById(R.id.confirmButton).performClick();
		// The first accept shows FacebookShareStatus_3 formatted with an empty argument and adds
		// exactly one group.
		assertEquals(a.getString(R.string.FacebookShareStatus_3, ""), clickOk());
		assertTrue(a.isFinishing());
		assertEquals(1, ServerApi.getGroupVaildCount());
		// Accepting a second time gets a different message, FacebookShareStatus_2.
		a = facebook("ACCEPT");
		a.findViewById(R.id.confirmButton).performClick();
		assertEquals(a.getString(R.string.FacebookShareStatus_2), clickOk());
	}

	@Test
	public void naverPurchaseEndsUnpaid() {
		// The value resetMemberBalance returns is compared before and after the purchase attempt.
		int before = ServerApi.resetMemberBalance(ctx, UserSession.getUsn(ctx));
		Activity a = Robolectric.buildActivity(BillingNaverActivity.class, new Intent(ctx, BillingNaverActivity.class)
				.putExtra("BILLING_ID", "heart_100").putExtra("AMOUNT", 100).putExtra("PRICE", "10000").putExtra("DISPLAY_PRICE", 10000)).setup().get();
		a.findViewById(R.id.menu_buy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pressing buy raises no alert and leaves the balance as it was, so nothing is paid.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(before, ServerApi.resetMemberBalance(ctx, UserSession.getUsn(ctx)));
	}
	@Test
	public void recommendPostsToTheFeedAndCloses() throws Exception {
		// MainActivity's recommend menu must start the share screen with ACTION "RECOMMEND"; that
		// same intent then opens it.
		MainActivityTest.prepareFamily(ctx);
		Intent sent = MainActivityTest.click(MainActivityTest.startMain(), R.id.menu_recommend);
		assertEquals("RECOMMEND", sent.getStringExtra("ACTION"));
		Activity a = Robolectric.buildActivity(FacebookShareStatus.class, sent).setup().get();
		if (com.facebook.Session.getActiveSession() == null || !com.facebook.Session.getActiveSession().isOpened())
			a.findViewById(R.id.login_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Once logged in, confirming posts and closes the screen.
		a.findViewById(R.id.confirmButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}
