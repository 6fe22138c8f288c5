package com.vellario.android.famy.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.net.ServerSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import roadview.RoadView;
import server.StandInServer;

/** The device screens, started with their callers' extras, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
	private StandInServer server;
	private File data;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		data = File.createTempFile("famy", ".json");
		data.delete();
		int port;
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		server = StandInServer.start(port, data.getPath());
		ServerConfig.setServer("http://127.0.0.1:" + port);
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

	/** Phone a invites b by pin code, b accepts; a is left logged in with 100 hearts. Returns {a, b, groupSn}. */
	private int[] family() {
		int b = login("phone-b");
		String pin = UserSession.getPinCode();
		int a = login("phone-a");
		assertTrue(ServerApi.requestFamilyAdd(ctx, pin, 0, "Home", a, "A", "N").IsOk);
		login("phone-b");
		ServerApi.setMyFamilyGroup(ctx, null, null);
		int g = ServerApi.getRequestFamilyGroup(ctx).get(0).groupSn;
		assertTrue(ServerApi.responseFamilyAccept(ctx, g, b, "B", System.currentTimeMillis(), a).IsOk);
		login("phone-a");
		assertTrue(ServerApi.setBuyHeartAddItem(ctx, "heart_100", "heart_100", "order-1", "", "", 100, "PLAY_STORE", "CHARGE", "0").IsOk);
		ServerApi.setMyFamilyGroup(ctx, null, null);
		return new int[]{a, b, g};
	}

	private <T extends Activity> T start(Class<T> screen, Intent extras) {
		return Robolectric.buildActivity(screen, extras.setClass(ctx, screen)).setup().get();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void lostPhoneGoesIntoLostModeAndSoundsItsSiren() {
		int[] f = family();
		assertTrue(ServerApi.setBuyProtectDeviceLostItem(ctx, "ADD", 0, 1, "N", f[2], f[1], "").IsOk);
		DeviceLostActivity screen = start(DeviceLostActivity.class, new Intent().putExtra("USN", f[1]).putExtra("GROUP_SN", f[2]));
		assertFalse(screen.findViewById(R.id.btn_lost_siren).isEnabled());
		screen.findViewById(R.id.btn_lost_mode).performClick();
		assertEquals(ctx.getString(R.string.lost_mode_on), text(screen, R.id.text_lost_status));
		screen.findViewById(R.id.btn_lost_siren).performClick();
		assertEquals(ctx.getString(R.string.lost_siren_sent), ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.btn_lost_mode).performClick();
		assertEquals(ctx.getString(R.string.lost_mode_off), text(screen, R.id.text_lost_status));
	}

	@Test
	public void locationSaveRecordsAreAddedShownAndRemoved() {
		int[] f = family();
		assertTrue(ServerApi.setBuyLocationSaveItem(ctx, 3, "ADD", 0, 1, "N").IsOk);
		LocationSaveActivity screen = start(LocationSaveActivity.class, new Intent().putExtra("USN", f[1]).putExtra("GROUP_SN", f[2]));
		((EditText) screen.findViewById(R.id.edit_save_memo)).setText("school trip");
		screen.findViewById(R.id.btn_save_add).performClick();
		ListView list = screen.findViewById(R.id.list_location_save);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		android.app.AlertDialog shown = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("school trip", shadowOf(shown).getMessage().toString());
		shown.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, ServerApi.getLocationSaveList(ctx, f[0]).size());
	}

	@Test
	public void safeTaxiTellsTheFamilyGroup() throws Exception {
		int[] f = family();
		SafeTaxiActivity screen = start(SafeTaxiActivity.class, new Intent().putExtra("GROUP_SN", f[2]).putExtra("GROUP_NAME", "Home"));
		int before = server.lastPushTo(f[1]);
		screen.findViewById(R.id.btn_taxi_send).performClick();
		assertEquals(before, server.lastPushTo(f[1]));
		((EditText) screen.findViewById(R.id.edit_taxi_number)).setText("12가 3456");
		screen.findViewById(R.id.btn_taxi_send).performClick();
		assertTrue(screen.isFinishing());
		login("phone-b");
		PushMessage msg = ServerApi.getMessageInfo(ctx, server.lastPushTo(f[1]));
		assertTrue(msg.message.contains("12가 3456"));
	}

	@Test
	public void roadViewShowsThePlaceAskedFor() {
		RoadViewActivity screen = start(RoadViewActivity.class, new Intent().putExtra("LATITUDE", 37.5665).putExtra("LONGITUDE", 126.978));
		RoadView view = screen.findViewById(R.id.road_view);
		assertEquals(37.5665, view.getLatitude(), 0);
		assertEquals(126.978, view.getLongitude(), 0);
	}

	@Test
	public void guideOfAFamilyOfOneTellsHowToInvite() {
		GuideHome screen = start(GuideHome.class, new Intent().putExtra("MEMBER_COUNT", 1));
		assertEquals(ctx.getString(R.string.guide_home_invite), text(screen, R.id.text_guide));
	}
}
