package com.vellario.android.famy.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import server.StandInServer;

/** The screens the main screens and popups open, started with their callers' extras, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private StandInServer server;
	private File data;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		data = File.createTempFile("famy", ".json");
		data.delete();
		server = StandInServer.start(0, data.getPath());
		ServerConfig.setServer("http://127.0.0.1:" + server.port());
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
		data.delete();
	}

	private int login(String aid) {
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, aid);
		UserSession.RefreshSession(ctx, "LOGIN");
		return UserSession.getUsn(ctx);
	}

	/** Phone a invites phone b by pin code; b accepts unless told not to. Leaves b logged in. Returns {a, b, groupSn}. */
	private int[] family(boolean accept) {
		int b = login("phone-b");
		String pin = UserSession.getPinCode();
		int a = login("phone-a");
		int g = ServerApi.requestFamilyAdd(ctx, pin, 0, "Home", a, "A", "N").Usn > 0 ? 0 : -1;
		login("phone-b");
		ServerApi.setMyFamilyGroup(ctx, null, null);
		FamilyGroup invite = ServerApi.getRequestFamilyGroup(ctx).get(0);
		if (accept)
			assertTrue(ServerApi.responseFamilyAccept(ctx, invite.groupSn, b, "B", System.currentTimeMillis(), invite.inviteUsn).IsOk);
		return new int[]{a, b, invite.groupSn + g};
	}

	/** Lets the screens' background threads finish and their posts run, until the condition holds. */
	private static void until(Callable<Boolean> done) throws Exception {
		for (int n = 0; n < 250 && !done.call(); n++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private static <T extends Activity> T start(Class<T> cls, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int n = 0; n < extras.length; n += 2) {
			if (extras[n + 1] instanceof Integer) intent.putExtra((String) extras[n], (Integer) extras[n + 1]);
			else if (extras[n + 1] instanceof Boolean) intent.putExtra((String) extras[n], (Boolean) extras[n + 1]);
			else intent.putExtra((String) extras[n], (String) extras[n + 1]);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static int count(Activity a, int list) {
		ListView v = (ListView) a.findViewById(list);
		return v.getAdapter() == null ? -1 : v.getAdapter().getCount();
	}

	@Test
	public void myFamyAcceptsTheInvitationAndOpensTheMapOfTheGroup() throws Exception {
		final int[] f = family(false);
		final MyFamyActivity screen = start(MyFamyActivity.class, "GROUP_SN", 0, "IS_GPER", false, "FROM", true);
		until(() -> count(screen, R.id.list_group) == 1);
		final ListView list = (ListView) screen.findViewById(R.id.list_group);
		list.performItemClick(null, 0, 0);
		until(() -> list.getAdapter().getItem(0).equals("Home (2)"));
		list.performItemClick(null, 0, 0);
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(ctx.getPackageName() + ".HomeActivity", map.getComponent().getClassName());
		assertEquals(f[2], map.getIntExtra("GROUP_SN", 0));
	}

	@Test
	public void myFamyDeclinedInvitationIsGone() throws Exception {
		final int[] f = family(false);
		final MyFamyActivity screen = start(MyFamyActivity.class, "GROUP_SN", 0);
		until(() -> count(screen, R.id.list_group) == 1);
		((ListView) screen.findViewById(R.id.list_group)).getOnItemLongClickListener().onItemLongClick(null, null, 0, 0);
		until(() -> count(screen, R.id.list_group) == 0);
		login("phone-a");
		ServerApi.setMyFamilyGroup(ctx, null, null);
		assertEquals(1, ServerApi.getGroupInfo(f[2]).memberList.size());
	}

	@Test
	public void myFamyApplicationExitEndsTheApp() {
		Intent exit = new Intent(ctx, MyFamyActivity.class).putExtra("ACTION", "APPLICATION_EXIT").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(Robolectric.buildActivity(MyFamyActivity.class, exit).setup().get().isFinishing());
	}

	@Test
	public void memberChatSendsToTheMemberAndReturnsTheFullPathAction() throws Exception {
		final int[] f = family(true);
		final ChattingActivity screen = start(ChattingActivity.class, "GROUP_SN", f[2], "USN", f[0], "TYPE", "MEMBER");
		until(() -> count(screen, R.id.list_chatting) == 0);
		((EditText) screen.findViewById(R.id.edit_message)).setText("hello");
		screen.findViewById(R.id.btn_send).performClick();
		until(() -> count(screen, R.id.list_chatting) == 1);
		PushMessage m = ServerApi.getMessageInfo(ctx, server.lastPushTo(f[0]));
		assertEquals("hello", m.message);
		assertEquals(f[1], m.usn);
		screen.findViewById(R.id.menu_full_path).performClick();
		ShadowActivity s = shadowOf(screen);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		assertEquals("GET_FULL_LOCATION", s.getResultIntent().getStringExtra("ACTION"));
		assertEquals(f[0], s.getResultIntent().getIntExtra("USN", 0));
	}

	@Test
	public void groupChatSendsToTheGroupAndBackReturnsNone() throws Exception {
		final int[] f = family(true);
		final ChattingActivity screen = start(ChattingActivity.class, "GROUP_SN", f[2], "USN", f[1], "TYPE", "GROUP");
		((EditText) screen.findViewById(R.id.edit_message)).setText("all of you");
		screen.findViewById(R.id.btn_send).performClick();
		until(() -> count(screen, R.id.list_chatting) == 1);
		PushMessage m = ServerApi.getMessageInfo(ctx, server.lastPushTo(f[0]));
		assertEquals(18001, m.messageType);
		assertEquals("all of you", m.message);
		screen.onBackPressed();
		assertEquals("NONE", shadowOf(screen).getResultIntent().getStringExtra("ACTION"));
		assertEquals(f[2], shadowOf(screen).getResultIntent().getIntExtra("GROUP_SN", 0));
	}

	@Test
	public void notifyMessagesListTheMembersLocationNotifications() throws Exception {
		final int[] f = family(true);
		assertTrue(ServerApi.setNotifyLocation(ctx, f[2], f[1]).IsOk);
		final NotifyMessageActivity screen = start(NotifyMessageActivity.class, "GROUP_SN", f[2], "USN", f[1], "TYPE", "ALL");
		until(() -> count(screen, R.id.list_notify) == 1);
		final NotifyMessageActivity other = start(NotifyMessageActivity.class, "GROUP_SN", f[2], "USN", f[0], "TYPE", "ALL");
		until(() -> count(other, R.id.list_notify) == 0);
	}

	@Test
	public void locationConfirmSendsMyLocationToTheAskingMember() throws Exception {
		final int[] f = family(true);
		Location here = new Location("gps");
		here.setLatitude(37.5);
		here.setLongitude(127.25);
		here.setTime(System.currentTimeMillis());
		assertTrue(ServerApi.setLastLocation(ctx, f[1], 0, 1, "Y", "Y", here, null, false, false, null, null, 0, 0, 0, 0, 0, false).IsOk);
		UserSession.RefreshSession(ctx, "UPDATE");
		final LocationConfirmActivity screen = start(LocationConfirmActivity.class, "GROUP_SN", f[2], "Usn", f[0]);
		until(() -> ((TextView) screen.findViewById(R.id.text_message)).getText().length() > 0);
		screen.findViewById(R.id.btn_send).performClick();
		until(screen::isFinishing);
		PushMessage m = ServerApi.getMessageInfo(ctx, server.lastPushTo(f[0]));
		assertEquals(13001, m.messageType);
		assertEquals(f[1], m.usn);
		assertEquals(37.5, ServerApi.getMemberInfo(ctx, f[2], f[1]).LastLatitude, 1e-9);
	}

	@Test
	public void profileIssuesANewPinCode() throws Exception {
		final int me = login("phone-b");
		final String old = UserSession.getPinCode();
		final ProfileUpdate screen = start(ProfileUpdate.class, "GROUP_SN", 0, "USN", me);
		final TextView pin = (TextView) screen.findViewById(R.id.text_pincode);
		assertEquals(old, pin.getText().toString());
		screen.findViewById(R.id.btn_reissue_pincode).performClick();
		until(() -> !pin.getText().toString().equals(old));
		assertEquals("" + me, ServerApi.getUsn(ctx, pin.getText().toString()).trim());
		assertNotEquals("" + me, ServerApi.getUsn(ctx, old).trim());
	}

	@Test
	public void familyIsRenamedAndInvitesAMemberByPinCode() throws Exception {
		final int[] f = family(true);
		login("phone-c");
		String pin = UserSession.getPinCode();
		login("phone-b");
		final FamilyActivity screen = start(FamilyActivity.class, "GROUP_SN", f[2]);
		until(() -> count(screen, R.id.list_member) == 2);
		screen.findViewById(R.id.btn_family_name).performClick();
		((EditText) PopupDialogs.popupDialog.findViewById(R.id.family_name)).setText("Ours");
		PopupDialogs.popupDialog.findViewById(R.id.btn_save).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> ((TextView) screen.findViewById(R.id.text_family_name)).getText().toString().equals("Ours"));
		((EditText) screen.findViewById(R.id.edit_pincode)).setText(pin);
		screen.findViewById(R.id.btn_add_member).performClick();
		until(() -> count(screen, R.id.list_member) == 3);
		login("phone-c");
		ServerApi.setMyFamilyGroup(ctx, null, null);
		assertEquals("Ours", ServerApi.getRequestFamilyGroup(ctx).get(0).groupName);
	}

	@Test
	public void familyIsLeft() throws Exception {
		final int[] f = family(true);
		final FamilyActivity screen = start(FamilyActivity.class, "GROUP_SN", f[2]);
		until(() -> count(screen, R.id.list_member) == 2);
		screen.findViewById(R.id.btn_family_out).performClick();
		until(screen::isFinishing);
		assertEquals(null, ServerApi.getGroupInfo(ctx, f[2]));
		login("phone-a");
		ServerApi.setMyFamilyGroup(ctx, null, null);
		assertEquals(1, ServerApi.getGroupInfo(f[2]).memberList.size());
	}

	@Test
	public void memberSettingSwitchesLocationAndModeAndSetsTheSosPhone() throws Exception {
		final int[] f = family(true);
		final MemberSettingActivity screen = start(MemberSettingActivity.class, "USN", f[1], "GROUP_SN", f[2]);
		final CheckBox enable = (CheckBox) screen.findViewById(R.id.check_location_enable);
		until(enable::isChecked);
		enable.performClick();
		until(() -> !ServerApi.getMemberInfo(ctx, f[2], f[1]).LocationEnable);
		screen.findViewById(R.id.check_location_mode).performClick();
		until(() -> ServerApi.getMemberInfo(ctx, f[2], f[1]).Mode == 2);
		((EditText) screen.findViewById(R.id.edit_sos_phone)).setText("01012345678");
		screen.findViewById(R.id.btn_sos_phone).performClick();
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
		screen.findViewById(R.id.btn_location_interval).performClick();
		((RadioButton) PopupDialogs.popupDialog.findViewById(R.id.select_2)).setChecked(true);
		PopupDialogs.popupDialog.findViewById(R.id.menu_save).performClick();
		until(() -> interval.getText().toString().equals(ctx.getString(R.string.MemberSetting_interval, 5)));
		screen.findViewById(R.id.btn_password).performClick();
		((EditText) PopupDialogs.popupDialog.findViewById(R.id.password_new)).setText("1234");
		((EditText) PopupDialogs.popupDialog.findViewById(R.id.password_confirm)).setText("1234");
		PopupDialogs.popupDialog.findViewById(R.id.menu_save).performClick();
		until(() -> ServerApi.getMemberInfo(ctx, f[2], f[1]).Password.length() > 0);
		assertEquals("1234", Crypto.decrypt("PASSWORD_CRYPTO_KEY", ServerApi.getMemberInfo(ctx, f[2], f[1]).Password));
	}

	@Test
	public void memberChatFromTheMapScreenSendsAndItsActionReachesTheMap() throws Exception {
		int[] f = MainActivityTest.prepareFamily(ctx);
		AppUtil.startupFinished = false;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivityTest.awaitStartup();
		HorizontalListView members = (HorizontalListView) main.findViewById(R.id.list_member);
		((android.view.ViewGroup) members.getChildAt(0)).getChildAt(1).performClick();
		main.findViewById(R.id.menu_chatting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(main).getNextStartedActivity();
		final ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, open).setup().get();
		((EditText) chat.findViewById(R.id.edit_message)).setText("hi");
		chat.findViewById(R.id.btn_send).performClick();
		until(() -> count(chat, R.id.list_chatting) == 1);
		assertEquals("hi", ServerApi.getMessageInfo(ctx, server.lastPushTo(f[1])).message);
		chat.findViewById(R.id.menu_silent_call).performClick();
		shadowOf(main).receiveResult(open, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
		assertEquals(f[1], MainActivity.selectedUsn);
		assertEquals("SILENT_CALL", shadowOf(chat).getResultIntent().getStringExtra("ACTION"));
	}
}
