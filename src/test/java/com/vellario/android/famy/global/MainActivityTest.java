/*
 * Drives the launcher activity through Robolectric against a StandInServer holding two members, A
 * and B, in one family group. Each test starts from setUp, which builds the family on the server
 * and launches MainActivity with the session on A. The static helpers switch the device identity
 * to act as either phone, deliver queued pushes, click or tap views, and wait on the main looper;
 * other test classes can reuse them. Much state lives in MainActivity's static fields, such as
 * selection, adapters, menu mode and map holder, so tests read it directly and relaunch() clears
 * it. Waits poll by sleeping and idling, because server calls run off the main thread.
 */
package com.vellario.android.famy.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.StandInServer;

/** MainActivity as the launcher starts it, against the stand-in server with a family of two. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInTest {
	/**
	 * The ids prepareFamily returns: index 0 is A's usn, 1 is B's usn and 2 is the shared group's
	 * serial.
	 */
	private int[] family;
	/**
	 * The launched screen, replaced by the tests that stop the server or relaunch.
	 */
	private MainActivity activity;

	/** Member A invites B by pin code, B accepts, B reports a location; the session is left on A. Returns {usnA, usnB, groupSn}. */
	public static int[] prepareFamily(Context ctx) {
		// B must exist first so that his usn and pin code are known before A invites him. His
		// location report uses providers "ON" and a fix at 37.5 / 127.03, which the location tests
		// later expect to see drawn.
		login(ctx, "phone-b");
		int usnB = UserSession.getUsn(ctx);
		String pinB = UserSession.getPinCode();
		Location loc = new Location("gps");
		loc.setLatitude(37.5);
		loc.setLongitude(127.03);
		loc.setAccuracy(20);
		loc.setTime(System.currentTimeMillis());
		ServerApi.setLastLocation(ctx, usnB, 0, 0, "Y", "ON", loc, null, false, false, null, null, 0, 0, 0, 0, 0, false);
		// From here on the calls run as A, so the invite, the acceptance and both group reloads
		// use A's session.
		login(ctx, "phone-a");
		int usnA = UserSession.getUsn(ctx);
		ServerApi.requestFamilyAdd(ctx, pinB, 0, "Home", usnA, "A", "N");
		// Reloads A's groups so that getFamilyGroup returns the group the invite just created. It
		// is the first and only group at this point.
		ServerApi.setMyFamilyGroup(ctx, null, null);
		int groupSn = ServerApi.getFamilyGroup(ctx).get(0).groupSn;
		ServerApi.responseFamilyAccept(ctx, groupSn, usnB, "B", 0, usnA);
		// Reloads again so that the cached group now lists B as an accepted member.
		ServerApi.setMyFamilyGroup(ctx, null, null);
		return new int[]{usnA, usnB, groupSn};
	}

	/**
	 * Switches identity by rewriting ANDROID_ID before refreshing the session, so the session that
	 * follows belongs to whichever phone id was set last. Calling it again with the same id
	 * reloads that session, which the profile test relies on.
	 */
	static void login(Context ctx, String device) {
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, device);
		UserSession.RefreshSession(ctx, "LOGIN");
	}

	/** Runs the main looper until the startup chain has finished. */
	public static void awaitStartup() throws InterruptedException {
		// Polls at most 200 times with 25 ms sleeps, roughly 5 seconds, because the startup chain
		// finishes on worker threads whose results reach the looper only between idles. Running
		// out of tries does not fail here; the tests' own asserts catch that.
		for (int n = 0; n < 200 && !AppUtil.startupFinished; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// One more idle, so that work posted just as the flag turned true still runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds the family first, because MainActivity's startup loads it from the server and the
	 * tests expect it already shown.
	 */
	@Before
	public void setUp() throws Exception {
		family = prepareFamily(ctx);
		activity = startMain();
	}

	/** The launcher screen after its startup; the screens it opens are started from its menus. */
	public static MainActivity startMain() throws InterruptedException {
		// The flag is static and stays true from an earlier launch, so it is reset or awaitStartup
		// would return at once.
		AppUtil.startupFinished = false;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		awaitStartup();
		return main;
	}

	/** Delivers the pushes the stand-in server queued for this device, as the push host would, and lets the screens take them. */
	public static int deliver(Context ctx) throws Exception {
		// Returns how many pushes were delivered. The idle lets the broadcast receivers on the
		// main looper act on them before the caller asserts.
		int n = com.google.android.gcm.GCMRegistrar.deliver(ctx);
		shadowOf(Looper.getMainLooper()).idle();
		return n;
	}

	/** B acts on his phone (phone-b); the pushes that makes for this phone (phone-a) are then delivered. */
	public static int onB(Context ctx, Runnable action) throws Exception {
		// The switch back to phone-a comes before delivery, so the pushes fetched are those queued
		// for A's device.
		login(ctx, "phone-b");
		action.run();
		login(ctx, "phone-a");
		return deliver(ctx);
	}

	/** The markers the launcher's (Google) map holds. */
	public static java.util.List<com.google.android.gms.maps.model.Marker> mapMarkers() {
		// Reads the map on the static holder, so it sees whatever the latest launched MainActivity
		// drew.
		return MainActivity.mapHolder.GOOGLE_MAP.getMarkers();
	}

	/** Clicks a view of the screen and returns the intent it started (null if none). */
	public static Intent click(android.app.Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity takes the intent off the shadow's queue, so a second call for the
		// same click returns null.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void startupShowsTheFamilyOnTheMap() {
		// The flag shows awaitStartup ended because startup finished, not because it ran out of
		// tries.
		assertTrue(AppUtil.startupFinished);
		assertNotNull(MainActivity.familyGroups);
		assertEquals(family[2], MainActivity.selectedGroupSn);
		// Two rows, one for A and one for B.
		assertEquals(2, MainActivity.memberAdapter.getCount());
		assertTrue(MainActivity.mapHolder.GOOGLE_MAP.getMarkers().size() > 0);
	}

	/**
	 * Sends a raw down and up pair at (1,1) for views that act on touch events rather than on
	 * performClick.
	 */
	private void touch(int id) {
		View v = activity.findViewById(id);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startupRegistersTheDeviceForPushes() {
		assertTrue(com.google.android.gcm.GCMRegistrar.isRegisteredOnServer(ctx));
		// Startup must both register with the push host and send that registration id to the
		// server for A.
		assertEquals(com.google.android.gcm.GCMRegistrar.getRegistrationId(ctx), ServerApi.getMemberInfo(ctx, family[2], family[0]).RegId);
	}

	/**
	 * Shorthand for clicking on this test's activity.
	 */
	private Intent click(int id) {
		return click(activity, id);
	}

	/** A finger's tap on the middle of the row at this position of a strip (list_member, list_location). */
	private void tap(int listId, int position) {
		// Lets posted layout work run first, so the rows have their positions before the touch is
		// aimed.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		HorizontalListView list = activity.findViewById(listId);
		// The list's first child is the row container, so position counts rows within it.
		View row = ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(position);
		// Row bounds are in scrolled content coordinates, and the scroll is subtracted to get a
		// point on the list itself. For example, a row at left 300 with width 100 while scrolled
		// by 250 is hit at x = 100.
		float x = row.getLeft() + row.getWidth() / 2f - list.getScrollX(), y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a push from B to A in the family group and broadcasts it as if it had just arrived.
	 */
	private void push(int type, int usn, int mode, String response) throws Exception {
		push(msg(type, usn, mode, response));
	}

	private JSONObject msg(int type, int usn, int mode, String response) throws Exception {
		// Fills every key of a push message, with the sender as both usn and action_usn and A as
		// the recipient. The key "longtitude" is kept as it is spelled here.
		return new JSONObject().put("message", "hello").put("message_type", type).put("group_sn", family[2]).put("usn", usn)
				.put("to_usn", family[0]).put("action_usn", usn).put("name", "B").put("to_name", "A").put("phone", "").put("to_phone", "")
				.put("message_notify", "").put("reg_date", "").put("img_name", "").put("attach_name", "").put("latitude", 0)
				.put("longtitude", 0).put("accuracy", 30).put("location_crypto", "").put("location_date", "").put("mode", mode)
				.put("message_response", response).put("link", "").put("link_name", "");
	}

	private void push(JSONObject m) {
		// Broadcasts straight to the screen's receiver with the DISPLAY_MESSAGE action, skipping
		// the push host, so the message type alone decides what the screen does.
		activity.sendBroadcast(new Intent("com.vellario.android.famy.global.DISPLAY_MESSAGE").putExtra("message", m.toString()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * With A selected by default, the group chat opens with the group serial as an extra.
	 */
	@Test
	public void groupChattingOpensTheGroupChat() {
		Intent chat = click(R.id.menu_group_chatting);
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("GROUP", chat.getStringExtra("TYPE"));
		assertEquals(family[2], chat.getIntExtra("GROUP_SN", 0));
	}

	@Test
	public void mapTypeButtonTogglesSatellite() {
		// The button toggles, so two touches must bring the map back to the normal type.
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
		// click consumes the profile intent, so the next started activity read afterwards is the
		// one from My Famy.
		assertEquals(ProfileUpdate.class.getName(), click(R.id.menu_profile).getComponent().getClassName());
		touch(R.id.menu_my_famy);
		assertEquals(MyFamyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exitPushClosesTheScreen() throws Exception {
		// A push of type 50019 from B must finish the activity.
		push(50019, family[1], 0, "");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mapSystemPushStoresTheSystem() throws Exception {
		push(50016, family[1], 0, "GOOGLE");
		// The map system is stored from a worker, so this polls for up to 120 tries of 25 ms
		// before asserting.
		for (int n = 0; n < 120 && !"GOOGLE".equals(MapController.getMapSystem(ctx)); n++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("GOOGLE", MapController.getMapSystem(ctx));
	}

	// ---- the screen's menus, buttons and map touches

	private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls up to 400 times with 25 ms sleeps, about 10 seconds, idling between tries so
		// replies posted from workers reach the screen, then fails if the condition never held.
		for (int n = 0; n < 400 && !done.getAsBoolean(); n++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Draws on the Google stand-in map from here on (the Daum map is the default for Korea). */
	private GoogleMap google() {
		// commit writes synchronously, so the screen's next draw already reads GOOGLE.
		ctx.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit().putString("MAP_SYSTEM", "GOOGLE").commit();
		return MainActivity.mapHolder.GOOGLE_MAP;
	}

	private void selectB() {
		select(activity, 1);
	}

	/** Taps the member at this position of the member list. */
	public static void select(MainActivity main, int position) {
		HorizontalListView list = (HorizontalListView) main.findViewById(R.id.list_member);
		((android.view.ViewGroup) list.getChildAt(0)).getChildAt(position).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void positive() {
		// Confirms the latest alert. The idle runs whatever the confirmation posts, such as the
		// next dialog or request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String started() {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Implicit intents, such as settings screens, have no component, so their action is
		// returned instead.
		return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
	}

	@Test
	public void dayButtonsStepWithinTheKeptHistory() {
		// Stepping past today is refused with a toast, since the selected date starts on today.
		click(R.id.btn_day_plus);
		assertEquals(ctx.getString(R.string.MainActivity_42), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		tap(R.id.list_member, 1); // another member's history is kept 1 day
		long today = MainActivity.selectedDate.getTime();
		// For B the minus button must leave the date unchanged, because one day is all that is
		// kept.
		click(R.id.btn_day_minus);
		assertEquals(today, MainActivity.selectedDate.getTime());
		tap(R.id.list_member, 0); // one's own 30 days
		today = MainActivity.selectedDate.getTime();
		click(R.id.btn_day_minus);
		// 86400000 ms is one day: the minus button moves the date back by exactly that and
		// switches the menu mode to 5.
		assertEquals(today - 86400000L, MainActivity.selectedDate.getTime());
		assertEquals(5, MainActivity.menuMode);
		click(R.id.btn_day_plus);
		assertEquals(today, MainActivity.selectedDate.getTime());
	}

	@Test
	public void locationSaveWithoutItsItemOffersIt() {
		// No activity is started; an alert offers the item instead.
		assertEquals(null, click(R.id.menu_location_save));
		assertEquals(ctx.getString(R.string.famy_string_0344), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		android.app.Dialog alert = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		positive();
		// Confirming the offer must bring up a different dialog, the purchase popup.
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() != alert);
	}

	@Test
	public void bleMenuOpensTheMonitorForMeAndTheScanForOthers() {
		// Declares BLE support, since the menu is gated on the feature.
		shadowOf(ctx.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
		// With A, oneself, selected the menu opens the monitor; with B selected it opens the scan
		// for B's usn.
		assertEquals(BleDeviceMonitor.class.getName(), click(R.id.menu_ble_scan).getComponent().getClassName());
		selectB();
		Intent scan = click(R.id.menu_ble_scan);
		assertEquals(BleDeviceScan.class.getName(), scan.getComponent().getClassName());
		assertEquals(family[1], scan.getIntExtra("USN", 0));
		click(R.id.menu_ble_safe_zone);
		android.app.Dialog zone = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(zone.isShowing());
	}

	@Test
	public void popupMenusOpenTheirPopups() {
		selectB();
		click(R.id.menu_location_interval);
		android.app.Dialog interval = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(interval.isShowing());
		// The second menu must open a new dialog rather than reuse the interval popup.
		click(R.id.menu_notify_location);
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() != interval);
	}

	@Test
	public void notifyLocationMenuEditsTheMembersItem() throws InterruptedException {
		// Charges hearts first so that the later item purchase can be paid.
		ServerApi.setBuyHeartAddItem(ctx, "heart_100", "heart_100", "order-1", "", "token-1", 0, "", "GOOGLE_PURCHASE", "0");
		// Buys the notify item for B with start 9, end 21, interval 2 and last field 1. The popup
		// must open showing these stored values.
		assertTrue(ServerApi.setBuyLocationNotifyItem(ctx, "BUY", 10, 1, "N", family[2], family[1], "9", "21", "2", "1").IsOk);
		selectB();
		click(R.id.menu_notify_location);
		android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals(9, ((android.widget.Spinner) popup.findViewById(R.id.spinner_time_start)).getSelectedItemPosition());
		((android.widget.Spinner) popup.findViewById(R.id.spinner_interval)).setSelection(3);
		popup.findViewById(R.id.menu_save).performClick();
		waitFor(() -> !popup.isShowing());
		InventoryItem item = ServerApi.getMyItemList(ctx, "HAVE", family[0], 0).get(0);
		// After saving, the held item's fields read, for example, "<B's usn> 9 21 3 1 Y": start
		// and end are kept, the interval is 3, and the last field holds Y.
		assertEquals(family[1] + " 9 21 3 1 Y", item.groupUsn + " " + item.extraVar2 + " " + item.extraVar3 + " " + item.extraVar4 + " " + item.extraVar5 + " " + item.extraVar6);
	}

	@Test
	public void safeTaxiAndRecommendOpenTheirScreens() {
		Intent taxi = click(R.id.menu_safe_taxi);
		assertEquals(SafeTaxiActivity.class.getName(), taxi.getComponent().getClassName());
		assertEquals("Home", taxi.getStringExtra("GROUP_NAME"));
		Intent invite = click(R.id.menu_recommend);
		assertEquals(FacebookShareStatus.class.getName(), invite.getComponent().getClassName());
		assertEquals("RECOMMEND", invite.getStringExtra("ACTION"));
	}

	@Test
	public void alertPanelClosesThenBackGoesToMyFamy() {
		// Selecting B raises the alert panel with the famy_string_0213 title.
		selectB();
		View panel = activity.findViewById(R.id.layout_alert_message);
		android.widget.TextView title = activity.findViewById(R.id.text_alert_title);
		assertEquals(ctx.getString(R.string.famy_string_0213), title.getText().toString());
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		// The first back press acts on the panel instead of leaving: either the panel hides or it
		// moves on to another message.
		assertTrue(panel.getVisibility() == View.GONE || !ctx.getString(R.string.famy_string_0213).equals(title.getText().toString()));
		// Closes any remaining messages with the close button, at most five times, checking the
		// button is visible each time.
		for (int n = 0; n < 5 && panel.getVisibility() == View.VISIBLE; n++) {
			assertTrue(activity.findViewById(R.id.btn_popup_close).isShown());
			touch(R.id.btn_popup_close);
		}
		assertEquals(View.GONE, panel.getVisibility());
		// Closing the panel must not start any screen.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// With the panel gone, back leaves for My Famy.
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals(MyFamyActivity.class.getName(), started());
	}

	@Test
	public void backBeforeStartupGoesToMyFamy() throws Exception {
		// A new process while the server does not answer: its startup builds no member list.
		server.stop();
		// Clearing the adapter, together with the stopped server, leaves the relaunched screen
		// with no member list.
		MainActivity.memberAdapter = null;
		activity = startMain();
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals(MyFamyActivity.class.getName(), started());
	}

	@Test
	public void optionsMenuOpensTheHomepage() {
		// The PopupMenu only supplies an empty Menu for the activity to fill.
		android.widget.PopupMenu popup = new android.widget.PopupMenu(activity, activity.findViewById(R.id.menu_profile));
		activity.onCreateOptionsMenu(popup.getMenu());
		// The first item must be handled and start an ACTION_VIEW intent to the homepage address.
		assertTrue(activity.onOptionsItemSelected(popup.getMenu().getItem(0)));
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.company.example", web.getDataString());
	}

	@Test
	public void longPressSetsAVirtualLocationOnlyForTheTestAccount() throws Exception {
		// Long press stays silent for an ordinary account: no alert is raised.
		GoogleMap map = MainActivity.mapHolder.GOOGLE_MAP;
		map.longClick(new com.google.android.gms.maps.model.LatLng(37.1, 127.1));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		loginTestAccount();
		map.longClick(new com.google.android.gms.maps.model.LatLng(37.1, 127.1));
		// After loginTestAccount the long press asks first, and confirming stores the latitude as
		// the string "37.1" in the prefs.
		positive();
		assertEquals("37.1", MainActivity.prefs.getString("VIRTUAL_LOCATION_LATITUDE", ""));
	}

	@Test
	public void infoWindowTapOpensRoadViewInKoreaElseClosesTheWindow() throws Exception {
		GoogleMap map = MainActivity.mapHolder.GOOGLE_MAP;
		// This marker sits in Korea and carries a JSON snippet with an Address key. The other
		// marker sits in Paris and has no snippet.
		com.google.android.gms.maps.model.Marker seoul = map.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
				.position(new com.google.android.gms.maps.model.LatLng(37.56, 126.97)).snippet("{\"Address\":\"\"}"));
		com.google.android.gms.maps.model.Marker paris = map.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
				.position(new com.google.android.gms.maps.model.LatLng(48.85, 2.35)));
		// Tapping the Korean marker's info window opens road view at its coordinates.
		map.clickInfoWindow(seoul);
		Intent road = shadowOf(activity).getNextStartedActivity();
		assertEquals(RoadViewActivity.class.getName(), road.getComponent().getClassName());
		assertEquals(37.56, road.getDoubleExtra("LATITUDE", 0), 1e-9);
		paris.showInfoWindow();
		// Tapping outside Korea opens nothing and closes the shown window instead.
		map.clickInfoWindow(paris);
		assertTrue(!paris.isInfoWindowShown());
	}

	@Test
	public void daumPoiSelectAddsItsMarkerAndItsBalloonOpensRoadView() {
		MapMarkerItem poi = new MapMarkerItem();
		poi.latitude = 37.57;
		poi.longitude = 126.98;
		poi.title = "City Hall";
		// The POI carries tag 2, a MapMarkerItem as its user object, and the same point as the
		// item's coordinates.
		net.daum.mf.map.api.MapPOIItem item = new net.daum.mf.map.api.MapPOIItem();
		item.setTag(2);
		item.setUserObject(poi);
		item.setMapPoint(net.daum.mf.map.api.MapPoint.mapPointWithGeoCoord(37.57, 126.98));
		MainActivity.mapHolder.DAUM_MAP.selectPOIItem(item, false);
		// Selection is handled after a delay, so 300 ms of looper time is run before checking that
		// a Google marker with the same title was added.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		assertTrue(MainActivity.mapHolder.GOOGLE_MAP.getMarkers().stream().anyMatch(m -> "City Hall".equals(m.getTitle())));
		// The balloon's main button opens road view with the POI's longitude.
		MainActivity.mapHolder.DAUM_MAP.touchCalloutBalloon(item, net.daum.mf.map.api.MapPOIItem.CalloutBalloonButtonType.MainButton);
		Intent road = shadowOf(activity).getNextStartedActivity();
		assertEquals(RoadViewActivity.class.getName(), road.getComponent().getClassName());
		assertEquals(126.98, road.getDoubleExtra("LONGITUDE", 0), 1e-9);
	}

	@Test
	public void chatResultReplaysTheAskedMenu() throws Exception {
		Intent chat = click(R.id.menu_group_chatting);
		// One intent is reused: each putExtra of ACTION replaces the last, while GROUP_SN and USN
		// stay as B's.
		Intent back = new Intent().putExtra("GROUP_SN", family[2]).putExtra("USN", family[1]);
		shadowOf(activity).receiveResult(chat, android.app.Activity.RESULT_OK, back.putExtra("ACTION", "NONE"));
		// ACTION NONE leaves the selection on A and the chatting type at 0.
		assertEquals(family[0], MainActivity.selectedUsn);
		assertEquals(0, MainActivity.chattingType);
		shadowOf(activity).receiveResult(chat, android.app.Activity.RESULT_OK, back.putExtra("ACTION", "SILENT_CALL"));
		// SILENT_CALL selects the result's USN, B, and asks with the MainActivity_37 alert.
		assertEquals(family[1], MainActivity.selectedUsn);
		assertEquals(ctx.getString(R.string.MainActivity_37), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(activity).receiveResult(chat, android.app.Activity.RESULT_OK, back.putExtra("ACTION", "GET_FULL_LOCATION"));
		// GET_FULL_LOCATION switches the menu mode to 4.
		assertEquals(4, MainActivity.menuMode);
	}

	@Test
	public void groupChoiceSwitchesTheGroup() throws Exception {
		// Creates a second group named Work. It is at index 1 of A's reloaded group list.
		assertTrue(ServerApi.setFamilyName(ctx, 0, family[0], "A", "Work", "").IsOk);
		int work = ServerApi.getFamilyGroup(ctx).get(1).groupSn;
		Intent choice = new Intent().putExtra("CHECKED", 1);
		// Delivers the group choice as request 3002 with CHECKED 1, the index of the Work group.
		activity.onActivityResult(3002, android.app.Activity.RESULT_OK, choice);
		// The switch loads over the network, so this waits until the selected serial changes.
		waitFor(() -> MainActivity.selectedGroupSn == work);
		assertEquals("Work", ((android.widget.TextView) activity.findViewById(R.id.text_group_name)).getText().toString());
	}

	// ---- the session each launch loads

	/** The launcher screen started again in a new process: nothing the app held in memory stays, preferences and the database do. */
	static MainActivity relaunch() throws Exception {
		// Resets every static field of UserSession, setting int fields to 0, boolean fields to
		// false and all others to null, as a new process would start.
		for (java.lang.reflect.Field f : UserSession.class.getDeclaredFields()) {
			f.setAccessible(true);
			f.set(null, f.getType() == int.class ? (Object) 0 : f.getType() == boolean.class ? (Object) false : null);
		}
		// ServerApi's cached familyGroup is private, so reflection clears it.
		java.lang.reflect.Field groups = ServerApi.class.getDeclaredField("familyGroup");
		groups.setAccessible(true);
		groups.set(null, null);
		// The screen's own static state is cleared too, or startup would find the old family
		// already loaded.
		MainActivity.familyGroups = null;
		MainActivity.memberAdapter = null;
		MainActivity.selectedGroupSn = 0;
		return startMain();
	}

	@Test
	public void aSecondLaunchLogsInAndShowsTheFamily() throws Exception {
		activity = relaunch();
		// With memory cleared, the usn can only come from a login done from the stored data.
		assertEquals(family[0], UserSession.getUsn(ctx));
		assertEquals(family[2], MainActivity.selectedGroupSn);
		assertEquals(2, MainActivity.memberAdapter.getCount());
	}

	@Test
	public void longPressOpensTheVirtualLocationForAPremiumMember() throws Exception {
		// The server is stopped while its data file is edited, so a running instance cannot
		// overwrite the change.
		server.stop();
		JSONObject db = new JSONObject(new String(java.nio.file.Files.readAllBytes(data.toPath()), "UTF-8"));
		// Marks A as PREMIUM in the members table of the server's JSON data.
		db.getJSONObject("members").getJSONObject("" + family[0]).put("app_info", "PREMIUM");
		java.nio.file.Files.write(data.toPath(), db.toString().getBytes("UTF-8"));
		// Restarts from the edited file and points the app at the port the new server bound.
		server = StandInServer.start(0, data.getPath());
		ServerConfig.setServer("http://127.0.0.1:" + server.port());
		// Relaunches so the session loads A's new member info.
		activity = relaunch();
		MainActivity.mapHolder.GOOGLE_MAP.longClick(new com.google.android.gms.maps.model.LatLng(37.1, 127.1));
		// No test account is logged in here, so the confirmation is reached through the premium
		// status alone.
		positive();
		assertEquals("37.1", MainActivity.prefs.getString("VIRTUAL_LOCATION_LATITUDE", ""));
	}

	@Test
	public void locationSavePopupBuysWithTheChargedHearts() throws Exception {
		ServerApi.setBuyHeartAddItem(ctx, "heart_100", "heart_100", "order-1", "", "token-1", 0, "", "GOOGLE_PURCHASE", "0");
		click(R.id.menu_location_save);
		// Confirms the offer, which opens the purchase popup.
		positive();
		android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		popup.findViewById(R.id.menu_buy).performClick();
		waitFor(() -> !popup.isShowing());
		// The held item is the location-save goods, and the charged balance is left at 60.
		assertEquals(ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_SAVE, ServerApi.getMyItemList(ctx, "HAVE", family[0], 0).get(0).goodsSn);
		assertEquals(60, ServerApi.resetMemberBalance(ctx, family[0]));
		// The purchase reloaded the family: the map redraws its strip and selection from it.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		// The strip's row and the selection must be objects from the reloaded list, not ones left
		// from before the purchase.
		assertTrue(MainActivity.familyGroups.get(0).memberList.contains(MainActivity.memberAdapter.getItem(1)));
		assertTrue(MainActivity.familyGroups.get(0).memberList.contains(MainActivity.selectedMember));
	}

	@Test
	public void intervalPopupShowsTheNewInterval() throws Exception {
		selectB();
		click(R.id.menu_location_interval);
		android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The second choice stores an interval of 5 for B.
		popup.findViewById(R.id.select_2).performClick();
		popup.findViewById(R.id.menu_save).performClick();
		waitFor(() -> !popup.isShowing());
		assertEquals(5, MainActivity.selectedMember.LocationInterval);
		click(R.id.menu_location_interval);
		// Reopening must check the choice matching the new interval.
		assertTrue(((android.widget.RadioButton) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.select_2)).isChecked());
	}

	@Test
	public void intervalMenuOpensForOneself() {
		// Oneself is the default selection, and the interval popup opens for it too.
		assertEquals(family[0], MainActivity.selectedMember.Usn);
		click(R.id.menu_location_interval);
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void profileShowsThePinAndTheReissuedOne() throws Exception {
		// Starts the profile screen from the intent the menu produced.
		ProfileUpdate profile = Robolectric.buildActivity(ProfileUpdate.class, click(R.id.menu_profile)).setup().get();
		android.widget.TextView pin = profile.findViewById(R.id.text_pincode);
		assertEquals(UserSession.getPinCode(), pin.getText().toString());
		profile.findViewById(R.id.btn_reissue_pincode).performClick();
		// Reissuing updates the shown pin; the cached session pin is still the old one, so the
		// wait ends when they differ.
		waitFor(() -> !pin.getText().toString().equals(UserSession.getPinCode()));
		// Logging in again refreshes the session, and its pin must now equal the one shown.
		login(ctx, "phone-a");
		assertEquals(UserSession.getPinCode(), pin.getText().toString());
	}

	// ---- the push receiver's other messages

	@Test
	public void inviteAndNoticePushesAskOrTell() throws Exception {
		// A's pin is read while the session is still A's, before onB switches phones.
		String pinA = UserSession.getPinCode();
		// B invites A into a new group named Work; the invite push is then delivered to A.
		onB(ctx, () -> assertTrue(ServerApi.requestFamilyAdd(ctx, pinA, 0, "Work", family[1], "B", "N").IsOk));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Work"));
		positive();
		// Accepting the invite alert leads to My Famy.
		assertEquals(MyFamyActivity.class.getName(), started());
		// Type 12001 with mode 52001 asks with an alert whose message starts with the push text
		// and a newline.
		push(12001, family[1], 52001, "");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("hello\n"));
		// Mode 0 of the same type shows a toast instead, as does type 17001; together they account
		// for the two toasts counted.
		push(12001, family[1], 0, "");
		push(17001, family[1], 0, "bye");
		assertEquals("hello", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(2, org.robolectric.shadows.ShadowToast.shownToastCount());
	}

	@Test
	public void locationAnswerPushMovesTheShownMember() throws Exception {
		// B's answer is drawn on the Google map, so that map is selected first.
		GoogleMap map = google();
		selectB();
		// B answers A's location request with 35.2 / 129.1 and the text "hello". The delivered
		// push must move the first marker and show that text as a toast.
		onB(ctx, () -> assertTrue(ServerApi.responseLocation(ctx, family[2], family[1], "B", family[0], 1, 35.2, 129.1, 20, System.currentTimeMillis(), "hello").IsOk));
		assertEquals(35.2, map.getMarkers().get(0).getPosition().latitude, 1e-6);
		assertEquals(129.1, map.getMarkers().get(0).getPosition().longitude, 1e-6);
		assertEquals("hello", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** B sends A (or the group) a chat message. */
	private void chatFromB(int type, String text) throws Exception {
		// Sent as B and delivered to A, who receives the pushes this makes.
		onB(ctx, () -> assertTrue(ServerApi.sendMessage(ctx, type, family[2], "Home", family[0], "", text, new AttachmentInfo()).IsOk));
	}

	@Test
	public void chatRepliesLightTheBadgesAndShowInTheOpenChat() throws Exception {
		// Within the member-refresh time, so the tap takes B from the group list the badges are counted in.
		MainActivity.prefs.edit().putLong("LAST_REQUEST_MEMBER_INFO", System.currentTimeMillis() + 60000).commit();
		selectB();
		// Type 10001 lights only the one-to-one badge, and type 18001 lights the group badge.
		chatFromB(10001, "hi A");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.new_chatting).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.new_group_chatting).getVisibility());
		chatFromB(18001, "hi all");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.new_group_chatting).getVisibility());
		// Opens the one-to-one chat from the menu's intent, then waits for B's first message to be
		// listed.
		ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, click(R.id.menu_chatting)).setup().get();
		waitFor(() -> ScreensTest.count(chat, R.id.list_chatting) == 1);
		// A message arriving while the chat is open must be added to it.
		chatFromB(10001, "still there?");
		waitFor(() -> ScreensTest.count(chat, R.id.list_chatting) == 2);
	}

	@Test
	public void sessionAndMemberPushesReloadTheShownMember() throws Exception {
		selectB();
		// An empty member of type MEMBER replaces the selection, so only a reload could restore
		// B's usn.
		MainActivity.selectedMember = new MemberInfo();
		MainActivity.selectedMember.Type = "MEMBER";
		push(50004, family[1], 0, "");
		assertEquals(family[1], MainActivity.selectedMember.Usn);
		// B is a phone member (NORMAL): the menus redrawn for him leave the profile menu hidden.
		activity.findViewById(R.id.menu_profile).setVisibility(View.VISIBLE);
		push(50015, family[1], 0, "");
		assertEquals(View.GONE, activity.findViewById(R.id.menu_profile).getVisibility());
	}

	@Test
	public void groupPushesReloadAndSelectGroups() throws Exception {
		// A second group named Work gives the push a group serial to select.
		assertTrue(ServerApi.setFamilyName(ctx, 0, family[0], "A", "Work", "").IsOk);
		int work = ServerApi.getFamilyGroup(ctx).get(1).groupSn;
		// Type 30012 carrying Work's serial must select Work after the reload.
		push(msg(30012, family[0], 0, "").put("group_sn", work));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertEquals(work, MainActivity.selectedGroupSn);
		// Empties the list so the assertion shows that type 60001 reloaded both groups.
		MainActivity.familyGroups = new java.util.ArrayList<FamilyGroup>();
		push(60001, family[0], 0, "");
		assertEquals(2, MainActivity.familyGroups.size());
	}


	// ---- location requests and fixes

	/** Taps B, asks for his location and waits for the reply. */
	private void selectBAndAwaitItsLocation() throws InterruptedException {
		selectB();
		// The request asks for confirmation first. The wait then ends when the request time is
		// stored for B under a key that carries B's usn.
		click(R.id.menu_request_location);
		positive();
		waitFor(() -> MainActivity.prefs.getLong("LAST_REQUEST_LOCATION_TIME_" + family[1], 0) > 0);
	}

	@Test
	public void ownLocationRequestDrawsTheDevicesFix() throws Exception {
		GoogleMap map = google();
		// Grants fine location and feeds a fix at 48.85 / 2.35 into the location manager before
		// the request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location("gps");
		fix.setLatitude(48.85);
		fix.setLongitude(2.35);
		fix.setTime(System.currentTimeMillis());
		shadowOf((android.location.LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// MyLocationTask waits 10 s for the engine: its worker is woken at once.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(r -> { Thread t = new Thread(r); t.start(); t.interrupt(); });
		select(activity, 0);
		click(R.id.menu_request_location);
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
		// The own request also starts MyLocationService.
		assertEquals(MyLocationService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		waitFor(() -> !map.getMarkers().isEmpty() && map.getMarkers().get(0).getPosition().latitude == 48.85);
		long now = System.currentTimeMillis();
		// Stores a fix for A at 37.5 on the server, which the type 60002 push must then make the
		// map draw in place of the device's fix.
		ServerApi.updateMemberProtectionLocation(ctx, family[2], family[0], 0, now, new java.util.ArrayList<LocationItem>(java.util.Arrays.asList(
				new LocationItem("LOCATION", 0, 0, 37.5, 127.03, 20f, "", now, now, now, now, "", 0))));
		push(60002, family[0], 0, "");
		assertEquals(37.5, map.getMarkers().get(0).getPosition().latitude, 1e-6);
	}

	@Test
	public void memberTapAsksForThatMembersLocation() throws Exception {
		GoogleMap map = google();
		selectBAndAwaitItsLocation();
		waitFor(() -> !map.getMarkers().isEmpty());
		// B's marker sits at 37.5, where he reported in prepareFamily, and the menu mode becomes
		// 3.
		assertEquals(37.5, map.getMarkers().get(0).getPosition().latitude, 1e-6);
		assertEquals(3, MainActivity.menuMode);
		assertTrue(map.getMarkers().stream().anyMatch(m -> "City Park".equals(m.getTitle())));
	}

	@Test
	public void fullPathDrawsTheRouteAndARowShowsItsPoint() throws Exception {
		GoogleMap map = google();
		selectBAndAwaitItsLocation();
		// The full path switches to mode 4 and draws a single polyline.
		click(R.id.menu_full_path);
		assertEquals(4, MainActivity.menuMode);
		assertEquals(1, map.getPolylines().size());
		// Tapping the first row of the location strip selects index 0.
		tap(R.id.list_location, 0);
		assertEquals(0, MainActivity.locationAdapter.selectedIndex);
	}

	/** A geocoder that knows one street (Robolectric's keeps its addresses per instance; the app makes a new one per lookup). */
	@org.robolectric.annotation.Implements(android.location.Geocoder.class)
	public static class OneStreetGeocoder {
		@org.robolectric.annotation.Implementation
		protected java.util.List<android.location.Address> getFromLocation(double latitude, double longitude, int max) {
			android.location.Address address = new android.location.Address(java.util.Locale.KOREA);
			address.setAddressLine(0, "1 Gangnam-daero");
			return java.util.Collections.singletonList(address);
		}
	}

	@Test
	@org.robolectric.annotation.Config(shadows = OneStreetGeocoder.class)
	public void markerTapLooksUpItsAddress() throws Exception {
		GoogleMap map = google();
		selectBAndAwaitItsLocation();
		click(R.id.menu_full_path);
		com.google.android.gms.maps.model.Marker marker = map.getMarkers().get(0);
		// The address lookup runs off the main thread, so this waits for the street to appear in
		// the snippet.
		map.clickMarker(marker);
		waitFor(() -> marker.getSnippet().contains("1 Gangnam-daero"));
	}

	@Test
	public void alertPanelShowsWhatThePhoneReportsWithItsButtons() throws Exception {
		// B reports providers OFF with no fix, so the panel shows the famy_string_0172 title and
		// its action opens the location source settings.
		reportFromB("OFF", null);
		selectBAndAwaitItsLocation();
		assertEquals(ctx.getString(R.string.famy_string_0172), ((android.widget.TextView) activity.findViewById(R.id.text_alert_title)).getText().toString());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, click(R.id.btn_alert_action).getAction());
		assertTrue(activity.findViewById(R.id.btn_popup_close).isShown());
		// B's phone clock is an hour behind the time of its GPS fix
		Location fix = new Location("gps");
		fix.setLatitude(37.51);
		fix.setLongitude(127.03);
		// 3600000 ms is one hour, so the fix's time is an hour after B's clock. The panel's action
		// then opens the date settings.
		fix.setTime(System.currentTimeMillis() + 3600000L);
		reportFromB("ON", fix);
		selectBAndAwaitItsLocation();
		assertEquals(Settings.ACTION_DATE_SETTINGS, click(R.id.btn_alert_action).getAction());
	}

	/** B's phone reports (whether its providers are on, its fix); A's whole-group request then reloads the strip. */
	private void reportFromB(String providers, Location fix) throws InterruptedException {
		login(ctx, "phone-b");
		ServerApi.setLastLocation(ctx, family[1], 0, 0, "Y", providers, fix, null, false, false, null, null, 0, 0, 0, 0, 0, false);
		login(ctx, "phone-a");
		// Keeps the current adapter so the wait can see the group request replace it.
		FamilyListAdapter shown = MainActivity.memberAdapter;
		touch(R.id.menu_group_location);
		waitFor(() -> MainActivity.memberAdapter != shown);
		// Clears B's request time, or the next selectBAndAwaitItsLocation would find it already
		// set and stop waiting at once.
		MainActivity.prefs.edit().remove("LAST_REQUEST_LOCATION_TIME_" + family[1]).commit();
	}

	@Test
	public void groupLocationIconAsksTheMembersSharingFreely() throws Exception {
		login(ctx, "phone-b");
		// B clears the approval box of his member settings (mode 0: his location is shared without asking).
		ServerApi.setLocationMode(ctx, family[1], "B", family[2], 0);
		login(ctx, "phone-a");
		// No location is stored for B before the touch; after touching the group icon, the wait
		// shows the request brought one in.
		assertEquals(null, ServerApi.getMyLocation(ctx, family[1]));
		touch(R.id.menu_group_location);
		waitFor(() -> ServerApi.getMyLocation(ctx, family[1]) != null);
	}

	@Test
	public void ownFixesAreKeptSentAndShownOnTappingOneself() throws Exception {
		GoogleMap map = google();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		// The same executor override as in ownLocationRequestDrawsTheDevicesFix, here for the
		// location engine's wait.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(r -> { Thread t = new Thread(r); t.start(); t.interrupt(); });
		tap(R.id.list_member, 0);
		click(R.id.menu_request_location);
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
		// The service must be built and started by hand for it to listen to the location manager.
		Robolectric.buildService(MyLocationService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
		Location fix = new Location("gps");
		fix.setLatitude(48.85);
		fix.setLongitude(2.35);
		fix.setTime(System.currentTimeMillis());
		android.location.LocationManager manager = (android.location.LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix);
		// Waits until the fix is stored on the server for A and A's ready queue has been emptied.
		waitFor(() -> ServerApi.getMyLocation(ctx, family[0]) != null && ServerApi.getLocationReady(ctx, family[0]).isEmpty());
		// Tapping B and then A again redraws A from the stored fix at 48.85.
		tap(R.id.list_member, 1);
		tap(R.id.list_member, 0);
		assertEquals(48.85, map.getMarkers().get(0).getPosition().latitude, 1e-6);
		// With both providers off, the service must report A's location status as false.
		shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
		waitFor(() -> !ServerApi.getMemberInfo(ctx, family[2], family[0]).LocationStatus);
	}

	@Test
	public void locationListPagesForwardAndBack() {
		java.util.ArrayList<LocationItem> rows = new java.util.ArrayList<LocationItem>();
		long t = System.currentTimeMillis() - 1000;
		// Builds 8641 rows, n from 0 to 8640, with inDate counting down from t to t - 8640.
		for (int n = 0; n <= 8640; n++)
			rows.add(new LocationItem("LOCATION", 0, 0, 37.5, 127.03, 20, "", t - n, t - n, t, t, "", 50));
		ServerApi.updateMemberProtectionLocation(ctx, family[2], family[1], t - 8640, t, rows);
		selectB();
		// The first page holds rows 0 to 8639, and position 8640 is the PAGE_NEXT row.
		assertEquals("PAGE_NEXT", MainActivity.locationAdapter.getItem(8640).type);
		HorizontalListView list = (HorizontalListView) activity.findViewById(R.id.list_location);
		((android.view.ViewGroup) list.getChildAt(0)).getChildAt(8640).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("PAGE_PREV", MainActivity.locationAdapter.getItem(0).type);
		assertEquals(t - 8640, MainActivity.locationAdapter.getItem(1).inDate);
		((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(t, MainActivity.locationAdapter.getItem(0).inDate);
	}

}
