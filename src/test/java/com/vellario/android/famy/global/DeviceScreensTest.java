/*
 * Robolectric tests that reach each device screen the way a user does. family prepares the members
 * and gives A hearts. from refreshes the session, starts MainActivity and clicks a menu, and start
 * checks and launches the intent that menu produced. Each test then works the screen's buttons and
 * checks both what the screen shows and what the server recorded, read through ServerApi or the
 * server's push log.
 */
package com.vellario.android.famy.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import roadview.RoadView;

/** The device screens, each started from MainActivity's menu or map as the user opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest extends StandInTest {
	private MainActivity main;

	/** The family of MainActivityTest, A with 100 hearts, and MainActivity started on it. Returns {a, b, groupSn}. */
	private int[] family() throws Exception {
		int[] f = MainActivityTest.prepareFamily(ctx);
		// The heart charge must succeed before any test buys an item, and a failed charge stops
		// the test here.
		assertTrue(ServerApi.setBuyHeartAddItem(ctx, "heart_100", "heart_100", "order-1", "", "", 100, "PLAY_STORE", "CHARGE", "0").IsOk);
		return f;
	}

	/** Starts the screen with the intent MainActivity sent from the given menu. */
	private <T extends Activity> T from(int menu, Class<T> screen) throws Exception {
		// Refreshing before MainActivity starts makes the cached session include items bought
		// after login.
		UserSession.RefreshSession(ctx, "UPDATE");
		main = MainActivityTest.startMain();
		// Position 1 selects member B, who is the target of the lost-phone menu.
		if (menu == R.id.menu_lost_phone)
			MainActivityTest.select(main, 1);
		return start(screen, MainActivityTest.click(main, menu));
	}

	private <T extends Activity> T start(Class<T> screen, Intent sent) {
		assertEquals(screen.getName(), sent.getComponent().getClassName());
		// setup drives the activity through create, start, resume and visible, so the screen is
		// fully shown before get returns.
		return Robolectric.buildActivity(screen, sent).setup().get();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void lostPhoneGoesIntoLostModeAndSoundsItsSiren() throws Exception {
		int[] f = family();
		// Buys the lost-device item for member B (f[1]) in group f[2] before the lost screen
		// opens.
		assertTrue(ServerApi.setBuyProtectDeviceLostItem(ctx, "ADD", 0, 1, "N", f[2], f[1], "").IsOk);
		DeviceLostActivity screen = from(R.id.menu_lost_phone, DeviceLostActivity.class);
		// The siren button stays disabled until lost mode is on.
		assertFalse(screen.findViewById(R.id.btn_lost_siren).isEnabled());
		screen.findViewById(R.id.btn_lost_mode).performClick();
		assertEquals(ctx.getString(R.string.lost_mode_on), text(screen, R.id.text_lost_status));
		screen.findViewById(R.id.btn_lost_siren).performClick();
		assertEquals(ctx.getString(R.string.lost_siren_sent), ShadowToast.getTextOfLatestToast());
		// A second click on the same button turns lost mode off, so the button toggles.
		screen.findViewById(R.id.btn_lost_mode).performClick();
		assertEquals(ctx.getString(R.string.lost_mode_off), text(screen, R.id.text_lost_status));
	}

	@Test
	public void locationSaveRecordsAreAddedShownAndRemoved() throws Exception {
		int[] f = family();
		// The save item is bought before the screen opens so the screen starts with it available.
		assertTrue(ServerApi.setBuyLocationSaveItem(ctx, 3, "ADD", 0, 1, "N").IsOk);
		LocationSaveActivity screen = from(R.id.menu_location_save, LocationSaveActivity.class);
		// The screen receives A's usn and the group serial as intent extras.
		assertEquals(f[0], screen.getIntent().getIntExtra("USN", 0));
		assertEquals(f[2], screen.getIntent().getIntExtra("GROUP_SN", 0));
		((EditText) screen.findViewById(R.id.edit_save_memo)).setText("school trip");
		screen.findViewById(R.id.btn_save_add).performClick();
		ListView list = screen.findViewById(R.id.list_location_save);
		assertEquals(1, list.getAdapter().getCount());
		// Tapping the saved row shows its memo in an alert, and that alert's negative button
		// removes the record.
		shadowOf(list).performItemClick(0);
		android.app.AlertDialog shown = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("school trip", shadowOf(shown).getMessage().toString());
		shown.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling lets the removal post its result before the rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		// The removal also reached the server, not only the list.
		assertEquals(0, ServerApi.getLocationSaveList(ctx, f[0]).size());
	}

	@Test
	public void safeTaxiTellsTheFamilyGroup() throws Exception {
		int[] f = family();
		SafeTaxiActivity screen = from(R.id.menu_safe_taxi, SafeTaxiActivity.class);
		// The id of B's latest push before any send; comparing against it shows whether a send
		// pushed anything.
		int before = server.lastPushTo(f[1]);
		// Sending with an empty taxi number must not push anything, so the id stays the same.
		screen.findViewById(R.id.btn_taxi_send).performClick();
		assertEquals(before, server.lastPushTo(f[1]));
		((EditText) screen.findViewById(R.id.edit_taxi_number)).setText("12가 3456");
		// With a number entered, the send finishes the screen.
		screen.findViewById(R.id.btn_taxi_send).performClick();
		assertTrue(screen.isFinishing());
		// The message is read while logged in as B, its recipient.
		MainActivityTest.login(ctx, "phone-b");
		PushMessage msg = ServerApi.getMessageInfo(ctx, server.lastPushTo(f[1]));
		assertTrue(msg.message.contains("12가 3456"));
	}

	@Test
	public void roadViewShowsThePlaceAskedFor() throws Exception {
		family();
		main = MainActivityTest.startMain();
		// Clicking a marker's info window on MainActivity's Google map is what starts the road
		// view.
		com.google.android.gms.maps.GoogleMap map = MainActivity.mapHolder.GOOGLE_MAP;
		map.clickInfoWindow(map.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
				.position(new com.google.android.gms.maps.model.LatLng(37.5665, 126.978))));
		// getNextStartedActivity returns the intent that the info-window click sent.
		RoadViewActivity screen = start(RoadViewActivity.class, shadowOf(main).getNextStartedActivity());
		RoadView view = screen.findViewById(R.id.road_view);
		// Delta 0: the marker's coordinates must reach the road view unchanged.
		assertEquals(37.5665, view.getLatitude(), 0);
		assertEquals(126.978, view.getLongitude(), 0);
	}

	@Test
	public void guideOfAFamilyOfOneTellsHowToInvite() {
		// HomeActivity, its one caller, makes this intent but never starts it.
		GuideHome screen = Robolectric.buildActivity(GuideHome.class, new Intent(ctx, GuideHome.class).putExtra("MEMBER_COUNT", 1)).setup().get();
		// With MEMBER_COUNT 1 the guide shows the invite text.
		assertEquals(ctx.getString(R.string.guide_home_invite), text(screen, R.id.text_guide));
	}
}
