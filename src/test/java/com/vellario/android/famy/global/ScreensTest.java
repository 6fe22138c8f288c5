/*
 * Drives the app's screens under Robolectric against the test server. Each test first builds
 * accounts and families through ServerApi and UserSession, then starts an activity with the intent
 * its caller would send, and checks both the screen and what the server stored. A login writes a
 * device id into Settings.Secure and refreshes the session, so every later ServerApi call acts as
 * whichever phone logged in last. Screens load on background threads, so until() polls by sleeping
 * and idling the main looper. Popups are reached through PopupDialogs.popupDialog and
 * ShadowAlertDialog, and mapScreen keeps the map's controller so a later intent can be delivered
 * to that same activity.
 */
package com.vellario.android.famy.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ListView;
import android.widget.TextView;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screens the main screens and popups open, started with their callers' extras, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends StandInTest {

	/**
	 * Writes the device id that the session's login reads and then logs in again, returning the
	 * usn the server gives that id; repeating an id brings back the same member.
	 */
	private int login(String aid) {
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, aid);
		UserSession.RefreshSession(ctx, "LOGIN");
		return UserSession.getUsn(ctx);
	}

	/** Phone a invites phone b by pin code; b accepts unless told not to. Leaves b logged in. Returns {a, b, groupSn}. */
	private int[] family(boolean accept) {
		// B logs in first only to read its pin code, which A's invitation needs.
		int b = login("phone-b");
		String pin = UserSession.getPinCode();
		int a = login("phone-a");
		// g is 0 when the reply names a positive usn and -1 otherwise, and it is added to the
		// group number returned below.
		int g = ServerApi.requestFamilyAdd(ctx, pin, 0, "Home", a, "A", "N").Usn > 0 ? 0 : -1;
		login("phone-b");
		// Refreshes B's group data with no callbacks before the pending invitations are read; the
		// first invitation listed is taken, so B must have no other.
		ServerApi.setMyFamilyGroup(ctx, null, null);
		FamilyGroup invite = ServerApi.getRequestFamilyGroup(ctx).get(0);
		if (accept)
			assertTrue(ServerApi.responseFamilyAccept(ctx, invite.groupSn, b, "B", System.currentTimeMillis(), invite.inviteUsn).IsOk);
		// B is still logged in, so callers act as B unless they log in again.
		return new int[]{a, b, invite.groupSn + g};
	}

	/** Lets the screens' background threads finish and their posts run, until the condition holds. */
	private static void until(Callable<Boolean> done) throws Exception {
		// At most 250 rounds of a 20 ms sleep plus a looper idle, about five seconds; the assert
		// after the loop fails the test if the condition still does not hold.
		for (int n = 0; n < 250 && !done.call(); n++) {
			Thread.sleep(20);
			// Idling runs whatever the background threads posted to the main thread, which is
			// where the screens update their views.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/**
	 * Extras come as name/value pairs: ("USN", 5, "GROUP_SN", 7) puts two int extras. A Boolean
	 * value is put as a boolean and anything else is cast to String, so an odd count or a
	 * non-String name throws.
	 */
	private static <T extends Activity> T start(Class<T> cls, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int n = 0; n < extras.length; n += 2) {
			if (extras[n + 1] instanceof Integer) intent.putExtra((String) extras[n], (Integer) extras[n + 1]);
			else if (extras[n + 1] instanceof Boolean) intent.putExtra((String) extras[n], (Boolean) extras[n + 1]);
			else intent.putExtra((String) extras[n], (String) extras[n + 1]);
		}
		// setup() takes the activity through create, start, resume and visible, so its startup
		// work has already begun when it is returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Gives -1 while the list has no adapter yet, which the until() conditions read as not loaded;
	 * otherwise it gives the row count.
	 */
	static int count(Activity a, int list) {
		ListView v = (ListView) a.findViewById(list);
		return v.getAdapter() == null ? -1 : v.getAdapter().getCount();
	}

	/** A family of two (session on A, as MainActivityTest prepares it) and C's pending invitation of A. Returns {a, b, home, work}. */
	private int[] invitedA() {
		int[] f = MainActivityTest.prepareFamily(ctx);
		// The pin read here is A's, and C's invitation needs it.
		String pinA = UserSession.getPinCode();
		int c = login("phone-c");
		ServerApi.requestFamilyAdd(ctx, pinA, 0, "Work", c, "C", "N");
		login("phone-a");
		ServerApi.setMyFamilyGroup(ctx, null, null);
		// A's invitations are read after a refresh, so the fourth entry is the number of the group
		// that C's request made, not the family's group.
		return new int[]{f[0], f[1], f[2], ServerApi.getRequestFamilyGroup(ctx).get(0).groupSn};
	}

	/**
	 * Held so that a test can later hand the intent another screen starts back to this same map
	 * activity through newIntent.
	 */
	private ActivityController<MainActivity> mapScreen;

	/** Touches the map screen's MyFamy button and starts the screen it opens, showing the map's group. */
	private MyFamyActivity myFamyFromTheMap(int groupSn) throws Exception {
		AppUtil.startupFinished = false;
		MainActivity main = (mapScreen = Robolectric.buildActivity(MainActivity.class).setup()).get();
		MainActivityTest.awaitStartup();
		while (shadowOf(main).getNextStartedActivity() != null) ;
		// Startup intents were drained just above, so the next started activity read below is the
		// one this button opens.
		View v = main.findViewById(R.id.menu_my_famy);
		long t = SystemClock.uptimeMillis();
		// A touch down and up at point (1,1) with the same time stamp drive the button through its
		// touch handling instead of performClick.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		Intent open = shadowOf(main).getNextStartedActivity();
		// The map opens MyFamy with its current group, here the family's group from invitedA.
		assertEquals(groupSn, open.getIntExtra("GROUP_SN", 0));
		return Robolectric.buildActivity(MyFamyActivity.class, open).setup().get();
	}

	@Test
	public void myFamyAcceptsTheInvitationAndOpensTheMapOfTheGroup() throws Exception {
		final int[] f = invitedA();
		final MyFamyActivity screen = myFamyFromTheMap(f[2]);
		// Two rows: the family's group and C's pending invitation.
		until(() -> count(screen, R.id.list_group) == 2);
		final ListView list = (ListView) screen.findViewById(R.id.list_group);
		// Clicking the invitation row at position 1 accepts it; the row then shows the group name
		// with its member count, so Work with A and C reads "Work (2)".
		list.performItemClick(null, 1, 0);
		until(() -> list.getAdapter().getItem(1).equals("Work (2)"));
		// A second click on the accepted row opens the map for that group.
		list.performItemClick(null, 1, 0);
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(f[3], map.getIntExtra("GROUP_SN", 0));
		// Delivers the intent to the running map activity, which then shows the Work group and its
		// two members.
		mapScreen.newIntent(map);
		assertEquals("Work", ((TextView) mapScreen.get().findViewById(R.id.text_group_name)).getText().toString());
		assertEquals(2, MainActivity.memberAdapter.getCount());
	}

	@Test
	public void myFamyDeclinedInvitationIsGone() throws Exception {
		final int[] f = invitedA();
		final MyFamyActivity screen = myFamyFromTheMap(f[2]);
		until(() -> count(screen, R.id.list_group) == 2);
		((ListView) screen.findViewById(R.id.list_group)).getOnItemLongClickListener().onItemLongClick(null, null, 1, 0);
		// A long click on the invitation row declines it, and only the family's own group is left.
		until(() -> count(screen, R.id.list_group) == 1);
		login("phone-c");
		ServerApi.setMyFamilyGroup(ctx, null, null);
		// Seen from C, the Work group holds only C, so the decline reached the server.
		assertEquals(1, ServerApi.getGroupInfo(f[3]).memberList.size());
	}

	/** The map screen on A after its startup, with the member at this position selected. */
	private MainActivity mapOn(int position) throws Exception {
		MainActivity main = MainActivityTest.startMain();
		while (shadowOf(main).getNextStartedActivity() != null) ;
		// Startup intents are drained first, so select works on a settled map and the tests read
		// only the intents that the selection and the buttons start.
		MainActivityTest.select(main, position);
		return main;
	}

	@Test
	public void groupChatSendsToTheGroupAndBackReturnsNone() throws Exception {
		final int[] f = MainActivityTest.prepareFamily(ctx);
		// click returns the intent that the group chat button started.
		Intent open = MainActivityTest.click(MainActivityTest.startMain(), R.id.menu_group_chatting);
		final ChattingActivity screen = Robolectric.buildActivity(ChattingActivity.class, open).setup().get();
		((EditText) screen.findViewById(R.id.edit_message)).setText("all of you");
		screen.findViewById(R.id.btn_send).performClick();
		until(() -> count(screen, R.id.list_chatting) == 1);
		// lastPushTo gives the key of the last push to B, and getMessageInfo fetches that message;
		// its type and text show the group message reached B.
		PushMessage m = ServerApi.getMessageInfo(ctx, server.lastPushTo(f[1]));
		assertEquals(18001, m.messageType);
		assertEquals("all of you", m.message);
		// Going back without an action still sets a result: ACTION NONE together with the group
		// number.
		screen.onBackPressed();
		assertEquals("NONE", shadowOf(screen).getResultIntent().getStringExtra("ACTION"));
		assertEquals(f[2], shadowOf(screen).getResultIntent().getIntExtra("GROUP_SN", 0));
	}

	@Test
	public void notifyMessagesFromTheAutoLocationPopupListTheMembersNotifications() throws Exception {
		final int[] f = MainActivityTest.prepareFamily(ctx);
		MainActivity main = mapOn(1);
		// B's phone sends A a notice of B's location; A's push service keeps it
		MainActivityTest.onB(ctx, () -> assertTrue(ServerApi.requestNotifyLocation(ctx, "LOCATION", f[2], f[1], f[0]).IsOk));
		// The notify popup's message entry opens the notification list for the selected member, B
		// at position 1.
		MainActivityTest.click(main, R.id.menu_notify_location);
		PopupDialogs.popupDialog.findViewById(R.id.menu_message).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(f[1], open.getIntExtra("USN", 0));
		final NotifyMessageActivity screen = Robolectric.buildActivity(NotifyMessageActivity.class, open).setup().get();
		// One row: the location notice that B sent.
		until(() -> count(screen, R.id.list_notify) == 1);
	}

	@Test
	public void locationConfirmFromThePushSendsMyLocationToTheAskingMember() throws Exception {
		final int[] f = MainActivityTest.prepareFamily(ctx);
		Location here = new Location("gps");
		here.setLatitude(36.25);
		here.setLongitude(127.25);
		here.setTime(System.currentTimeMillis());
		// A reports a location first, so there is something to send when B asks.
		assertTrue(ServerApi.setLastLocation(ctx, f[0], 0, 1, "Y", "Y", here, null, false, false, null, null, 0, 0, 0, 0, 0, false).IsOk);
		// Refreshes the session so A's own info holds the reported location before the map starts.
		UserSession.RefreshSession(ctx, "UPDATE");
		MainActivity main = MainActivityTest.startMain();
		while (shadowOf(main).getNextStartedActivity() != null) ;
		// B asks where A is; A, who made the family, shares the location only when confirmed (mode 2)
		MainActivityTest.onB(ctx, () -> assertTrue(ServerApi.requestLocation(ctx, f[2], f[1], "B", f[0], "C", 0, 1) != null));
		// Accepting the alert raised by B's request posts the start of the confirm screen, and the
		// idle below runs it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(main).getNextStartedActivity();
		final LocationConfirmActivity screen = Robolectric.buildActivity(LocationConfirmActivity.class, open).setup().get();
		// The message text fills in once the request details load in the background.
		until(() -> ((TextView) screen.findViewById(R.id.text_message)).getText().length() > 0);
		screen.findViewById(R.id.btn_send).performClick();
		// Sending finishes the screen; the reply push to B then carries A's usn, and the server
		// keeps A's latitude of 36.25.
		until(screen::isFinishing);
		PushMessage m = ServerApi.getMessageInfo(ctx, server.lastPushTo(f[1]));
		assertEquals(14001, m.messageType);
		assertEquals(f[0], m.usn);
		assertEquals(36.25, ServerApi.getMemberInfo(ctx, f[2], f[0]).LastLatitude, 1e-9);
	}

	@Test
	public void profileOfATrackerFromTheMapIssuesItANewPinCode() throws Exception {
		final int[] f = MainActivityTest.prepareFamily(ctx);
		// A adds a tracker with device id gper-77 to the group, and the reply's Usn is the new
		// member's.
		final int dev = ServerApi.requestFamilyAddGper(ctx, 0, 0, f[2], "Home", f[0], "A", "GPER", 77, "Tracker", "gper-77", "", null, null).Usn;
		ServerApi.setMyFamilyGroup(ctx, null, null);
		// Logging in as the tracker's device id reads its current pin, then A logs back in.
		login("gper-77");
		final String old = UserSession.getPinCode();
		login("phone-a");
		// The pin lookup returns the usn as text, so it is trimmed before the compare.
		assertEquals("" + dev, ServerApi.getUsn(ctx, old).trim());
		// Position 2 in the member strip is the tracker, after A and B.
		MainActivity main = mapOn(2);
		assertEquals(dev, MainActivity.selectedUsn);
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_profile).getVisibility());
		Intent open = MainActivityTest.click(main, R.id.menu_profile);
		assertEquals(dev, open.getIntExtra("USN", 0));
		ProfileUpdate profile = Robolectric.buildActivity(ProfileUpdate.class, open).setup().get();
		assertEquals("Tracker", ((android.widget.TextView) profile.findViewById(R.id.text_name)).getText().toString());
		profile.findViewById(R.id.btn_reissue_pincode).performClick();
		// The reissue runs in the background; the old pin stops mapping to the tracker once the
		// server holds a new one.
		until(() -> !ServerApi.getUsn(ctx, old).trim().equals("" + dev));
	}

	@Test
	public void familyIsRenamedAndInvitesAMemberByPinCode() throws Exception {
		// family leaves B logged in, and B is the one who renames the family and invites C.
		final int[] f = family(true);
		login("phone-c");
		String pin = UserSession.getPinCode();
		login("phone-b");
		final FamilyActivity screen = start(FamilyActivity.class, "GROUP_SN", f[2]);
		until(() -> count(screen, R.id.list_member) == 2);
		screen.findViewById(R.id.btn_family_name).performClick();
		((EditText) PopupDialogs.popupDialog.findViewById(R.id.family_name)).setText("Ours");
		PopupDialogs.popupDialog.findViewById(R.id.btn_save).performClick();
		// Saving the name asks for confirmation in an alert, and its positive button commits the
		// new name.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> ((TextView) screen.findViewById(R.id.text_family_name)).getText().toString().equals("Ours"));
		((EditText) screen.findViewById(R.id.edit_pincode)).setText(pin);
		screen.findViewById(R.id.btn_add_member).performClick();
		// The invited member is listed at once, making three rows before C has accepted.
		until(() -> count(screen, R.id.list_member) == 3);
		login("phone-c");
		ServerApi.setMyFamilyGroup(ctx, null, null);
		// C's pending invitation already carries the new name.
		assertEquals("Ours", ServerApi.getRequestFamilyGroup(ctx).get(0).groupName);
	}

	@Test
	public void memberSettingSwitchesLocationAndModeAndSetsTheSosPhone() throws Exception {
		final int[] f = family(true);
		// B opens its own member settings within the family.
		final MemberSettingActivity screen = start(MemberSettingActivity.class, "USN", f[1], "GROUP_SN", f[2]);
		final CheckBox enable = (CheckBox) screen.findViewById(R.id.check_location_enable);
		// Location starts enabled, and one click turns it off on the server.
		until(enable::isChecked);
		enable.performClick();
		until(() -> !ServerApi.getMemberInfo(ctx, f[2], f[1]).LocationEnable);
		screen.findViewById(R.id.check_location_mode).performClick();
		// The mode check box moves the member to mode 2.
		until(() -> ServerApi.getMemberInfo(ctx, f[2], f[1]).Mode == 2);
		((EditText) screen.findViewById(R.id.edit_sos_phone)).setText("01012345678");
		screen.findViewById(R.id.btn_sos_phone).performClick();
		// The session is refreshed on every round, because the SOS phone is read from the
		// session's own member info.
		until(() -> {
			UserSession.RefreshSession(ctx, "UPDATE");
			return "01012345678".equals(UserSession.getMyInfo(ctx).SosPhone);
		});
	}

	@Test
	public void memberSettingPopupsSetTheIntervalAndThePassword() throws Exception {
		final int[] f = family(true);
		final MemberSettingActivity screen = start(MemberSettingActivity.class, "USN", f[1], "GROUP_SN", f[2]);
		final TextView interval = (TextView) screen.findViewById(R.id.text_location_interval);
		until(() -> interval.getText().length() > 0);
		// The interval popup's choice select_2 shows as 5 in the MemberSetting_interval text once
		// it is saved.
		screen.findViewById(R.id.btn_location_interval).performClick();
		((RadioButton) PopupDialogs.popupDialog.findViewById(R.id.select_2)).setChecked(true);
		PopupDialogs.popupDialog.findViewById(R.id.menu_save).performClick();
		until(() -> interval.getText().toString().equals(ctx.getString(R.string.MemberSetting_interval, 5)));
		screen.findViewById(R.id.btn_password).performClick();
		((EditText) PopupDialogs.popupDialog.findViewById(R.id.password_new)).setText("1234");
		((EditText) PopupDialogs.popupDialog.findViewById(R.id.password_confirm)).setText("1234");
		PopupDialogs.popupDialog.findViewById(R.id.menu_save).performClick();
		// The stored password is empty until the save lands, and it decrypts with the
		// PASSWORD_CRYPTO_KEY key back to 1234.
		until(() -> ServerApi.getMemberInfo(ctx, f[2], f[1]).Password.length() > 0);
		assertEquals("1234", Crypto.decrypt("PASSWORD_CRYPTO_KEY", ServerApi.getMemberInfo(ctx, f[2], f[1]).Password));
	}

	@Test
	public void memberChatFromTheMapScreenSendsAndItsActionReachesTheMap() throws Exception {
		int[] f = MainActivityTest.prepareFamily(ctx);
		AppUtil.startupFinished = false;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivityTest.awaitStartup();
		// Clicking the second child of the first member cell selects that member, B, whose usn the
		// map reports later.
		HorizontalListView members = (HorizontalListView) main.findViewById(R.id.list_member);
		((android.view.ViewGroup) members.getChildAt(0)).getChildAt(1).performClick();
		main.findViewById(R.id.menu_chatting).performClick();
		// Idling runs the posted start of the chat screen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(main).getNextStartedActivity();
		final ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, open).setup().get();
		((EditText) chat.findViewById(R.id.edit_message)).setText("hi");
		chat.findViewById(R.id.btn_send).performClick();
		until(() -> count(chat, R.id.list_chatting) == 1);
		assertEquals("hi", ServerApi.getMessageInfo(ctx, server.lastPushTo(f[1])).message);
		// Silent call ends the chat with ACTION SILENT_CALL. The result is handed back to the map
		// directly, and B stays selected.
		chat.findViewById(R.id.menu_silent_call).performClick();
		shadowOf(main).receiveResult(open, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
		assertEquals(f[1], MainActivity.selectedUsn);
		assertEquals("SILENT_CALL", shadowOf(chat).getResultIntent().getStringExtra("ACTION"));
	}
}
