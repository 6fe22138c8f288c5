package com.vellario.android.famy.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.google.android.gms.maps.GoogleMap;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;
import java.io.File;
import java.net.ServerSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.StandInServer;

/** MainActivity as the launcher starts it, against the stand-in server with a family of two. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private StandInServer server;
	private File data;
	private Context ctx;
	private int[] family;
	private MainActivity activity;

	/** Member A invites B by pin code, B accepts, B reports a location; the session is left on A. Returns {usnA, usnB, groupSn}. */
	public static int[] prepareFamily(Context ctx) {
		login(ctx, "phone-b");
		int usnB = UserSession.getUsn(ctx);
		String pinB = UserSession.getPinCode();
		Location loc = new Location("gps");
		loc.setLatitude(37.5);
		loc.setLongitude(127.03);
		loc.setAccuracy(20);
		loc.setTime(System.currentTimeMillis());
		ServerApi.setLastLocation(ctx, usnB, 0, 0, "Y", "ON", loc, null, false, false, null, null, 0, 0, 0, 0, 0, false);
		login(ctx, "phone-a");
		int usnA = UserSession.getUsn(ctx);
		ServerApi.requestFamilyAdd(ctx, pinB, 0, "Home", usnA, "A", "N");
		ServerApi.setMyFamilyGroup(ctx, null, null);
		int groupSn = ServerApi.getFamilyGroup(ctx).get(0).groupSn;
		ServerApi.responseFamilyAccept(ctx, groupSn, usnB, "B", 0, usnA);
		ServerApi.setMyFamilyGroup(ctx, null, null);
		return new int[]{usnA, usnB, groupSn};
	}

	static void login(Context ctx, String device) {
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, device);
		UserSession.RefreshSession(ctx, "LOGIN");
	}

	/** Runs the main looper until the startup chain has finished. */
	public static void awaitStartup() throws InterruptedException {
		for (int n = 0; n < 200 && !AppUtil.startupFinished; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void setUp() throws Exception {
		data = File.createTempFile("famy", ".json");
		data.delete();
		int port;
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		server = StandInServer.start(port, data.getPath());
		ServerConfig.setServer("http://127.0.0.1:" + port);
		ctx = RuntimeEnvironment.getApplication();
		family = prepareFamily(ctx);
		AppUtil.startupFinished = false;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		awaitStartup();
	}

	@After
	public void tearDown() {
		server.stop();
		data.delete();
	}

	@Test
	public void startupShowsTheFamilyOnTheMap() {
		assertTrue(AppUtil.startupFinished);
		assertNotNull(MainActivity.familyGroups);
		assertEquals(family[2], MainActivity.selectedGroupSn);
		assertEquals(2, MainActivity.memberAdapter.getCount());
		assertTrue(MainActivity.mapHolder.GOOGLE_MAP.getMarkers().size() > 0);
	}

	private void touch(int id) {
		View v = activity.findViewById(id);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private void push(int type, int usn, int mode, String response) throws Exception {
		JSONObject m = new JSONObject().put("message", "hello").put("message_type", type).put("group_sn", family[2]).put("usn", usn)
				.put("to_usn", family[0]).put("action_usn", usn).put("name", "B").put("to_name", "A").put("phone", "").put("to_phone", "")
				.put("message_notify", "").put("reg_date", "").put("img_name", "").put("attach_name", "").put("latitude", 0)
				.put("longtitude", 0).put("accuracy", 30).put("location_crypto", "").put("location_date", "").put("mode", mode)
				.put("message_response", response).put("link", "").put("link_name", "");
		activity.sendBroadcast(new Intent("com.vellario.android.famy.global.DISPLAY_MESSAGE").putExtra("message", m.toString()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void groupChattingOpensTheGroupChat() {
		Intent chat = click(R.id.menu_group_chatting);
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("GROUP", chat.getStringExtra("TYPE"));
		assertEquals(family[2], chat.getIntExtra("GROUP_SN", 0));
	}

	@Test
	public void mapTypeButtonTogglesSatellite() {
		touch(R.id.btn_map_type_hybride);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, MainActivity.mapHolder.GOOGLE_MAP.getMapType());
		touch(R.id.btn_map_type_hybride);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, MainActivity.mapHolder.GOOGLE_MAP.getMapType());
	}

	@Test
	public void memberTapShowsThatMember() {
		HorizontalListView list = (HorizontalListView) activity.findViewById(R.id.list_member);
		((android.view.ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(family[1], MainActivity.selectedUsn);
		assertEquals(family[1], MainActivity.selectedMember.Usn);
	}

	@Test
	public void profileAndMyFamyOpenTheirScreens() {
		assertEquals(ProfileUpdate.class.getName(), click(R.id.menu_profile).getComponent().getClassName());
		touch(R.id.menu_my_famy);
		assertEquals(MyFamyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void locationConfirmPushAsksThenOpensTheConfirmScreen() throws Exception {
		push(13001, family[1], 2, "");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent confirm = shadowOf(activity).getNextStartedActivity();
		assertEquals(LocationConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals(MainActivity.selectedUsn, confirm.getIntExtra("USN", 0));
	}

	@Test
	public void exitPushClosesTheScreen() throws Exception {
		push(50019, family[1], 0, "");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mapSystemPushStoresTheSystem() throws Exception {
		push(50016, family[1], 0, "GOOGLE");
		for (int n = 0; n < 120 && !"GOOGLE".equals(MapController.getMapSystem(ctx)); n++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("GOOGLE", MapController.getMapSystem(ctx));
	}
}
