/*
 * Robolectric tests for HomeActivity, which is started directly after a family of two is prepared
 * and location permission is granted. setUp clears AppUtil.startupFinished so the startup runs
 * again, waits for it, then settles the looper until any location progress dialog closes. Helpers
 * act for the user and the network: touch sends raw down/up events, tapRow clicks a row, and
 * send/push deliver push-message JSON as the DISPLAY_MESSAGE broadcast. until and waitFor poll
 * while background threads post their results, and stored reads the server's JSON data file
 * directly. Much of the screen's state is static on HomeActivity, so tests read it and set it
 * there.
 */
package com.vellario.android.famy.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import java.util.concurrent.Callable;
import android.widget.ListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import server.StandInServer;

/** HomeActivity started directly for a member of a family of two, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends StandInTest {
	private int[] family;
	private HomeActivity activity;
	private ActivityController<HomeActivity> home;

	@Before
	public void setUp() throws Exception {
		family = MainActivityTest.prepareFamily(ctx);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Cleared so that awaitStartup waits for this activity's startup rather than seeing a flag
		// left set by an earlier test.
		AppUtil.startupFinished = false;
		// Keeps the controller as well as the activity so tests can later deliver new intents
		// through it.
		activity = (home = Robolectric.buildActivity(HomeActivity.class).setup()).get();
		MainActivityTest.awaitStartup();
		settle();
	}

	/** Runs the main looper until the screen's progress dialog (a location request) has closed. */
	private void settle() throws InterruptedException {
		// Stops after 200 rounds of 25 ms (about five seconds); a null dialog means none was
		// shown, and a dialog still showing after the limit is left to the test's own assertions.
		for (int n = 0; n < 200 && activity.progressDialog != null && activity.progressDialog.isShowing(); n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// One last idle runs whatever the closing dialog posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int id) {
		View v = activity.findViewById(id);
		long t = SystemClock.uptimeMillis();
		// A down event and an up event at the same time and point (1,1) give the view one complete
		// tap through its touch handling.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent started() {
		// Each call consumes the next queued intent, so two calls in a row read two different
		// starts.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Takes the list's first child as the container of the rows, so position counts within that
	 * container.
	 */
	private void tapRow(int listId, int position) {
		((ViewGroup) ((ViewGroup) activity.findViewById(listId)).getChildAt(0)).getChildAt(position).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The location button asks for the selected member's (B's) location; its history is then on the map. */
	private void requestLocation() throws InterruptedException {
		touch(R.id.menu_group_location);
		// Waits until the location list has rows and the progress dialog has closed, for at most
		// 200 × 25 ms; this expects the progress dialog to exist by the first check.
		for (int n = 0; n < 200 && (HomeActivity.locationAdapter.getCount() == 0 || activity.progressDialog.isShowing()); n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	private JSONObject msg(int type, int usn, int mode, String response, String crypto) throws Exception {
		// Every field the push parser may read is filled in: usn and action_usn are the sender,
		// to_usn is A, and group_sn is the test family.
		return new JSONObject().put("message", "hello").put("message_type", type).put("group_sn", family[2]).put("usn", usn)
				.put("to_usn", family[0]).put("action_usn", usn).put("name", "B").put("to_name", "A").put("phone", "").put("to_phone", "")
				.put("message_notify", "").put("reg_date", "").put("img_name", "").put("attach_name", "").put("latitude", 0)
				.put("longtitude", 0).put("accuracy", 30).put("location_crypto", crypto).put("location_date", "").put("mode", mode)
				.put("message_response", response).put("link", "").put("link_name", "");
	}

	private void send(JSONObject m) {
		// The broadcast is delivered when the looper idles, so the screen has reacted before send
		// returns.
		activity.sendBroadcast(new Intent("com.vellario.android.famy.global.DISPLAY_MESSAGE").putExtra("message", m.toString()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void push(int type, int usn, int mode, String response, String crypto) throws Exception {
		send(msg(type, usn, mode, response, crypto));
	}

	/** Runs the main looper until the condition holds (the screens' background threads post their results). */
	private static void until(Callable<Boolean> done) throws Exception {
		// Waits up to 250 × 20 ms; the final assert turns a timeout into a failure instead of
		// letting the test pass silently.
		for (int n = 0; n < 250 && !done.call(); n++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/** B invites A into a new family "Work"; returns its group serial. */
	private int inviteToWork() {
		// A's pin is read before switching logins because getPinCode reads the cached session,
		// which the next login replaces.
		String pinA = UserSession.getPinCode();
		MainActivityTest.login(ctx, "phone-b");
		// Group serial 0 with the name Work asks for a new group, with B as the requester.
		assertTrue(ServerApi.requestFamilyAdd(ctx, pinA, 0, "Work", family[1], "B", "N").IsOk);
		MainActivityTest.login(ctx, "phone-a");
		// Refreshes A's groups so the pending request is visible before it is read.
		ServerApi.setMyFamilyGroup(ctx, null, null);
		// Takes the first pending request, so this expects the Work invitation to be the only one.
		return ServerApi.getRequestFamilyGroup(ctx).get(0).groupSn;
	}

	/** Lets ms pass for the screen's delayed handlers and its background tasks. */
	private void waitFor(long ms) throws InterruptedException {
		// Advances virtual time and real time together in 25 ms steps, so both delayed handlers
		// and background threads can progress.
		for (long n = 0; n < ms; n += 25, Thread.sleep(25))
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
	}

	@Test
	public void startupShowsTheFamily() {
		assertTrue(AppUtil.startupFinished);
		assertEquals(family[2], HomeActivity.groupSn);
		assertEquals(2, HomeActivity.memberAdapter.getCount());
		// After startup the other member, B, is selected, not A.
		assertEquals(family[1], HomeActivity.selectedUsn);
		assertEquals("Home", ((TextView) activity.findViewById(R.id.text_group_name)).getText().toString());
		// The progress icon is hidden once startup has finished.
		assertEquals(View.GONE, activity.findViewById(R.id.icon_progress).getVisibility());
	}

	@Test
	public void locationButtonDrawsTheMembersLocation() throws Exception {
		requestLocation();
		assertTrue(HomeActivity.locationAdapter.getCount() > 0);
		assertEquals("DAUM", HomeActivity.mapSystem);
		assertTrue(HomeActivity.mapHolder.DAUM_MAP.getPOIItems().length > 0);
		// The location reply draws points and exactly one accuracy circle on the map.
		assertEquals(1, HomeActivity.mapHolder.DAUM_MAP.getCircles().length);
		// The progress dialog keeps its last message: one of one reached, 100%.
		assertEquals(ctx.getString(R.string.MainActivity_21) + "\n\n1 / 1 (100%)", shadowOf(activity.progressDialog).getMessage().toString());
	}

	@Test
	public void fullPathTogglesAllRoutes() throws Exception {
		MainActivityTest.login(ctx, "phone-b");
		android.location.Location loc = new android.location.Location("gps");
		loc.setLatitude(37.51);
		loc.setLongitude(127.04);
		loc.setTime(System.currentTimeMillis());
		// B reports one fix at the current time, so today's route has a point of B's own before A
		// asks.
		ServerApi.setLastLocation(ctx, family[1], 0, 0, "Y", "ON", loc, null, false, false, null, null, 0, 0, 0, 0, 0, false);
		MainActivityTest.login(ctx, "phone-a");
		requestLocation();
		activity.findViewById(R.id.menu_full_path).performClick();
		// After the click menuMode is 4 and the whole route is drawn as one polyline.
		assertEquals(4, HomeActivity.menuMode);
		assertEquals(1, HomeActivity.mapHolder.DAUM_MAP.getPolylines().length);
		// A point picked in all-route mode is drawn with the one picked before, each once (places, tag 2, aside).
		java.util.function.LongSupplier points = () -> java.util.Arrays.stream(HomeActivity.mapHolder.DAUM_MAP.getPOIItems()).filter(p -> p.getTag() != 2).count();
		long before = points.getAsLong();
		tapRow(R.id.list_location, 1);
		assertEquals(before + 2, points.getAsLong());
		activity.findViewById(R.id.menu_full_path).performClick();
		// A second click leaves mode 4.
		assertTrue(HomeActivity.menuMode != 4);
	}

	/** C's phone reports a fix at this time. */
	private void reportC(double lat, long time) {
		android.location.Location loc = new android.location.Location("gps");
		loc.setLatitude(lat);
		loc.setLongitude(127.0);
		loc.setTime(time);
		// Reports as whichever member is logged in; in allRoutePickThenAShorterDay that is C.
		ServerApi.setLastLocation(ctx, UserSession.getUsn(ctx), 0, 0, "Y", "ON", loc, null, false, false, null, null, 0, 0, 0, 0, 0, false);
	}

	@Test
	public void allRoutePickThenAShorterDay() throws Exception {
		// C joins the family with one fix from yesterday and two from today.
		MainActivityTest.login(ctx, "phone-c");
		int usnC = UserSession.getUsn(ctx);
		String pinC = UserSession.getPinCode();
		// today is rebuilt from the first eight characters of the displayed date followed by six
		// zeros, and the test treats it as the start of the day.
		long now = System.currentTimeMillis(), today = AppUtil.setDateTime(AppUtil.setDateToDisp(ctx, now).substring(0, 8) + "000000");
		// One fix a minute before that start, then two fixes at one third and two thirds of the
		// time elapsed today; for example, at 12:00 they fall at 04:00 and 08:00.
		reportC(37.40, today - 60000);
		reportC(37.41, today + (now - today) / 3);
		reportC(37.42, today + 2 * (now - today) / 3);
		MainActivityTest.login(ctx, "phone-a");
		// A adds C to the Home group with a request followed by an accept call.
		ServerApi.requestFamilyAdd(ctx, pinC, family[2], "Home", family[0], "A", "N");
		ServerApi.responseFamilyAccept(ctx, family[2], usnC, "C", 0, family[0]);
		ServerApi.setMyFamilyGroup(ctx, null, null);
		// The 60001 push makes the screen reload its groups so that C appears in the member list.
		push(60001, family[1], 0, "", "");
		select(usnC);
		requestLocation();
		activity.findViewById(R.id.menu_full_path).performClick();
		tapRow(R.id.list_location, 1);
		// Yesterday's route has one point, drawn as the one picked.
		((Spinner) activity.findViewById(R.id.spinner_location_day)).setSelection(8);
		shadowOf(Looper.getMainLooper()).idle();
		// Changing the day keeps menuMode at 4.
		assertEquals(1, HomeActivity.locationAdapter.getCount());
		assertEquals(4, HomeActivity.menuMode);
	}

	@Test
	public void locationRowShowsThatPointAndItsAccuracy() throws Exception {
		requestLocation();
		tapRow(R.id.list_location, 0);
		assertEquals(5, HomeActivity.menuMode);
		// Tapping row 0 enters mode 5 and shows that point's number, 1.
		assertEquals("1", ((TextView) activity.findViewById(R.id.text_location_number)).getText().toString());
		View accuracy = activity.findViewById(R.id.layout_location_accuracy);
		activity.findViewById(R.id.layout_location_number).performClick();
		// Clicking the number area hides the accuracy panel.
		assertEquals(View.GONE, accuracy.getVisibility());
	}

	@Test
	public void daySpinnerLoadsThatDay() {
		((Spinner) activity.findViewById(R.id.spinner_location_day)).setSelection(8);
		shadowOf(Looper.getMainLooper()).idle();
		TextView next = (TextView) activity.findViewById(R.id.text_location_day_next);
		assertEquals(View.VISIBLE, next.getVisibility());
		// Selecting an earlier day shows the next-day label, whose text is rangeDate plus 86400000
		// ms, one day later.
		assertEquals(AppUtil.setDateToDisp(ctx, HomeActivity.rangeDate.getTime() + 86400000L, 20), next.getText().toString());
	}

	@Test
	public void memberTapSelectsThatMember() {
		tapRow(R.id.list_member, 1);
		// Row 1 of the member list is A, and selecting a member sets menuMode to 2.
		assertEquals(family[0], HomeActivity.selectedUsn);
		assertEquals(2, HomeActivity.menuMode);
	}

	@Test
	public void groupChatOpensTheChatOrTheGperInfo() {
		touch(R.id.menu_group_chatting);
		Intent chat = started();
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("GROUP", chat.getStringExtra("TYPE"));
		// With mIsGper set, the same touch shows the GPER info dialog instead of starting the
		// chat.
		HomeActivity.mIsGper = true;
		touch(R.id.menu_group_chatting);
		Dialog info = ShadowDialog.getLatestDialog();
		assertNotNull(info.findViewById(R.id.image_gper_info_01));
		info.findViewById(R.id.btn_close).performClick();
		assertTrue(!info.isShowing());
	}

	@Test
	public void shopEntriesOpenTheShop() {
		touch(R.id.menu_member_shop);
		assertEquals(ShopActivity.class.getName(), started().getComponent().getClassName());
		touch(R.id.btn_cancel_explain);
		// The cancel-explain button opens the shop with goods number 32.
		assertEquals(32, started().getIntExtra("GOODS_SN", 0));
		touch(R.id.btn_stop_log);
		assertEquals(ShopActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void memberSettingOpensForTheShownMemberAndSwitchesItsMode() throws Exception {
		touch(R.id.menu_member_setting);
		Intent intent = started();
		// The setting screen opens for the member shown, B, in the current group.
		assertEquals(family[1], intent.getIntExtra("USN", 0));
		assertEquals(family[2], intent.getIntExtra("GROUP_SN", 0));
		final MemberSettingActivity screen = Robolectric.buildActivity(MemberSettingActivity.class, intent).setup().get();
		// Waits until the screen has loaded B's name from the server on its own thread.
		until(() -> "B".equals(((TextView) screen.findViewById(R.id.text_name)).getText().toString()));
		screen.findViewById(R.id.check_location_mode).performClick();
		// Toggling the location-mode check reaches the server, where B's Mode becomes 2.
		until(() -> ServerApi.getMemberInfo(ctx, family[2], family[1]).Mode == 2);
	}

	@Test
	public void familyOpensFromTheGroupStatusAndIsLeft() throws Exception {
		// The group-status area opens FamilyActivity for this group.
		activity.findViewById(R.id.layout_group_status).performClick();
		Intent intent = started();
		assertEquals(family[2], intent.getIntExtra("GROUP_SN", 0));
		final FamilyActivity screen = Robolectric.buildActivity(FamilyActivity.class, intent).setup().get();
		until(() -> ((ListView) screen.findViewById(R.id.list_member)).getAdapter() != null
				&& ((ListView) screen.findViewById(R.id.list_member)).getAdapter().getCount() == 2);
		// Leaving the family finishes that screen, and HomeActivity then drops to group 0 and
		// shows the no-group name.
		screen.findViewById(R.id.btn_family_out).performClick();
		until(screen::isFinishing);
		until(() -> HomeActivity.groupSn == 0);
		assertEquals(ctx.getString(R.string.MainActivity_51), ((TextView) activity.findViewById(R.id.text_group_name)).getText().toString());
		// No toast may appear along the way.
		assertEquals(0, ShadowToast.shownToastCount());
		MainActivityTest.login(ctx, "phone-b");
		ServerApi.setMyFamilyGroup(ctx, null, null);
		// Seen from B's side, the group now has one member left.
		assertEquals(1, ServerApi.getGroupInfo(family[2]).memberList.size());
	}

	@Test
	public void myFamyOpensFromItsButtonAndAcceptsAnInvitation() throws Exception {
		// A now has the Work invitation pending.
		int work = inviteToWork();
		activity.findViewById(R.id.menu_my_famy).performClick();
		Intent intent = started();
		assertEquals(family[2], intent.getIntExtra("GROUP_SN", 0));
		// The IS_GPER lookup defaults to true, so a missing extra fails this check just as a true
		// value would.
		assertTrue(intent.getBooleanExtra("FROM", false) && !intent.getBooleanExtra("IS_GPER", true));
		MyFamyActivity screen = Robolectric.buildActivity(MyFamyActivity.class, intent).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.list_group);
		// Two entries are expected: the current group and the pending invitation.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The first click on row 1 accepts the invitation, and the row then reads "Work (2)".
		list.performItemClick(null, 1, 0);
		until(() -> list.getAdapter().getItem(1).equals("Work (2)"));
		// A second click on the same row opens HomeActivity on the Work group.
		list.performItemClick(null, 1, 0);
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(work, map.getIntExtra("GROUP_SN", 0));
		// The intent goes to the running activity through the controller, the way a screen that is
		// already open receives one.
		home.newIntent(map);
		settle();
		assertEquals("Work", ((TextView) activity.findViewById(R.id.text_group_name)).getText().toString());
		assertEquals(2, HomeActivity.memberAdapter.getCount());
		// With no alert banner showing, Back goes there too.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MyFamyActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void invitePushAsksThenOpensMyFamy() throws Exception {
		inviteToWork();
		// deliver hands the pending push to the app, which asks in a dialog naming Work.
		MainActivityTest.deliver(ctx);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("Work"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MyFamyActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void alertBannerClosesWithItsButton() {
		tapRow(R.id.list_member, 1);
		// A has no point yet: the info panel says so.
		assertEquals(activity.getString(R.string.famy_string_0425), ((TextView) activity.findViewById(R.id.text_location_address)).getText().toString());
		View banner = activity.findViewById(R.id.layout_alert_message);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(activity.getString(R.string.famy_string_0173), ((TextView) activity.findViewById(R.id.text_alert_title)).getText().toString());
		// The close button is driven by touch and hides the banner.
		touch(R.id.btn_popup_close);
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void longPressSetsAVirtualLocationOnlyForTheTestAccount() throws Exception {
		com.google.android.gms.maps.GoogleMap map = HomeActivity.mapHolder.GOOGLE_MAP;
		map.longClick(new com.google.android.gms.maps.model.LatLng(37.1, 127.1));
		// As A, a long press shows no dialog.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// Only after loginTestAccount does the same long press ask to set a virtual location.
		loginTestAccount();
		map.longClick(new com.google.android.gms.maps.model.LatLng(37.1, 127.1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming stores the latitude in prefs as the string "37.1".
		assertEquals("37.1", HomeActivity.prefs.getString("VIRTUAL_LOCATION_LATITUDE", ""));
	}

	@Test
	public void roadViewIconOpensRoadViewAtTheShownPoint() throws Exception {
		requestLocation();
		// Lets 300 ms pass so the shown point is in place before the road-view icon is touched.
		waitFor(300);
		touch(R.id.icon_roadview);
		Intent road = started();
		assertEquals(RoadViewActivity.class.getName(), road.getComponent().getClassName());
		// The road view receives the latitude of the shown point, 37.5.
		assertEquals(37.5, road.getDoubleExtra("LATITUDE", 0), 1e-6);
	}

	@Test
	public void myLocationPushShowsMyNewestPoint() throws Exception {
		// Inserts a row for A into the local location table, dated now, so it is A's newest point.
		DatabaseHelper.getInstance(ctx).getWritableDatabase().execSQL("INSERT INTO location (group_sn, usn, latitude, longitude, in_date, out_date, reg_date, accuracy, log_date, poi_info, battery) VALUES (?, ?, 37.4, 127.0, ?, ?, 0, 20, 0, '', 50)",
				new Object[]{family[2], family[0], System.currentTimeMillis(), System.currentTimeMillis()});
		tapRow(R.id.list_member, 1);
		// The map is cleared first, so the first marker afterwards is the one the 60002 push drew.
		MapController.setMapClear(ctx, "DAUM", HomeActivity.mapHolder);
		push(60002, family[0], 0, "", "");
		assertEquals(37.4, HomeActivity.mapHolder.DAUM_MAP.getPOIItems()[0].getMapPoint().getMapPointGeoCoord().latitude, 1e-6);
	}

	@Test
	public void mapTypeButtonTogglesSatellite() {
		touch(R.id.btn_map_type_hybride);
		// Each touch flips the map type, between Satellite and Standard.
		assertEquals(MapView.MapType.Satellite, HomeActivity.mapHolder.DAUM_MAP.getMapType());
		touch(R.id.btn_map_type_hybride);
		assertEquals(MapView.MapType.Standard, HomeActivity.mapHolder.DAUM_MAP.getMapType());
	}

	@Test
	public void navigationOpensGoogleNavigationOrKakaoNavi() {
		activity.findViewById(R.id.btn_navi).performClick();
		// With the default locale the navigation intent targets the Google Maps package.
		assertEquals("com.google.android.apps.maps", started().getPackage());
		// Under the ko-rKR qualifiers the same button sends a geo: URI instead.
		RuntimeEnvironment.setQualifiers("ko-rKR");
		activity.findViewById(R.id.btn_navi).performClick();
		assertEquals("geo", started().getData().getScheme());
	}

	@Test
	public void gperDateLabelOffersATicket() {
		activity.findViewById(R.id.text_alert_gper_valid_date).performClick();
		// The ticket popup: with no GPER device in the family it says so.
		assertEquals(activity.getString(R.string.famy_string_0408), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void optionsMenuOpensTheHomepage() {
		// A PopupMenu's menu serves as the Menu instance that the activity fills and then handles.
		android.widget.PopupMenu popup = new android.widget.PopupMenu(activity, activity.findViewById(R.id.btn_navi));
		activity.onCreateOptionsMenu(popup.getMenu());
		activity.onOptionsItemSelected(popup.getMenu().findItem(R.id.menu_homepage));
		assertEquals(Intent.ACTION_VIEW, started().getAction());
	}

	@Test
	public void daumPoiSelectAddsItsMarkerAndItsBalloonOpensRoadView() {
		MapMarkerItem poi = new MapMarkerItem();
		poi.latitude = 37.57;
		poi.longitude = 126.98;
		poi.title = "City Hall";
		MapPOIItem item = new MapPOIItem();
		// Tag 2 marks a place marker, the tag that fullPathTogglesAllRoutes leaves out of its
		// count.
		item.setTag(2);
		item.setUserObject(poi);
		HomeActivity.mapHolder.DAUM_MAP.selectPOIItem(item, false);
		// 300 ms of virtual time lets the delayed marker add run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		boolean added = false;
		for (MapPOIItem p : HomeActivity.mapHolder.DAUM_MAP.getPOIItems()) added |= "City Hall".equals(p.getItemName());
		assertTrue(added);
		// The road view takes the item's map point (37.5) rather than the place's own coordinates
		// (37.57), so the point is set after selection.
		item.setMapPoint(MapPoint.mapPointWithGeoCoord(37.5, 127.03));
		HomeActivity.mapHolder.DAUM_MAP.touchCalloutBalloon(item, MapPOIItem.CalloutBalloonButtonType.MainButton);
		Intent road = started();
		assertEquals(RoadViewActivity.class.getName(), road.getComponent().getClassName());
		assertEquals(37.5, road.getDoubleExtra("LATITUDE", 0), 1e-6);
	}

	@Test
	public void exitPushClosesTheScreen() throws Exception {
		// A 50019 push from B finishes the screen.
		push(50019, family[1], 0, "", "");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void locationConfirmPushOpensTheConfirmScreenForTheAsker() throws Exception {
		// B asks where A is; A, who made the family, shares the location only when confirmed
		MainActivityTest.onB(ctx, () -> ServerApi.requestLocation(ctx, family[2], family[1], "B", family[0], "C", 0, 1));
		// The positive button of A's confirmation dialog opens LocationConfirmActivity with the
		// asker's usn.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent confirm = started();
		assertEquals(LocationConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals(family[1], confirm.getIntExtra("USN", 0));
	}

	@Test
	public void groupPushesReselectTheGroupAndAsk() throws Exception {
		// A 12001 push with mode 52001 asks in a dialog whose text begins with the push message; a
		// 17001 push only toasts it, and neither push changes the group.
		push(12001, family[1], 52001, "", "");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("hello"));
		push(17001, family[1], 0, "", "");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertEquals(family[2], HomeActivity.groupSn);
	}

	@Test
	public void locationAnswerPushDrawsTheSendersNewPoint() throws Exception {
		// B answers with 37.6, 127.1 and accuracy 20.
		MainActivityTest.onB(ctx, () -> ServerApi.responseLocation(ctx, family[2], family[1], "B", family[0], 1, 37.6, 127.1, 20, 1700000000000L, "here"));
		// Only B's LastLatitude is really checked; for the other members both sides are 0, so the
		// loop passes for them.
		for (MemberInfo m : HomeActivity.familyGroups.get(0).memberList)
			assertEquals(m.Usn == family[1] ? 37.6 : 0, m.Usn == family[1] ? m.LastLatitude : 0, 1e-6);
		// The answer draws exactly one accuracy circle.
		assertEquals(1, HomeActivity.mapHolder.DAUM_MAP.getCircles().length);
	}

	@Test
	public void chatPushesShowTheBadges() throws Exception {
		// A direct message (10001, to A) shows the personal badge; a group message (18001, to 0)
		// shows the group badge.
		MainActivityTest.onB(ctx, () -> ServerApi.sendMessage(ctx, 10001, family[2], "Home", family[0], "", "hi", new AttachmentInfo()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.new_chatting).getVisibility());
		// The group badge is hidden first, so its later visibility can only come from the second
		// send.
		activity.findViewById(R.id.new_group_chatting).setVisibility(View.GONE);
		MainActivityTest.onB(ctx, () -> ServerApi.sendMessage(ctx, 18001, family[2], "Home", 0, "", "hi all", new AttachmentInfo()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.new_group_chatting).getVisibility());
	}

	@Test
	public void itemAndSpinnerPushesRefreshAfterAPause() throws Exception {
		((Spinner) activity.findViewById(R.id.spinner_location_day)).setAdapter(null);
		// With the spinner's adapter removed, the later count of 10 shows that a push rebuilt it.
		InventoryItem expiring = new InventoryItem();
		expiring.itemName = "Remove ads";
		// A validDate of now makes this item end today, so the expiry alert must list it.
		expiring.validDate = System.currentTimeMillis();
		UserSession.getInventoryInfo(ctx).add(expiring);
		push(30012, family[1], 0, "", "");
		push(40001, family[1], 0, "", "");
		// 700 ms lets the delayed refreshes that follow the pushes run.
		waitFor(700);
		// The rebuilt spinner has 10 day entries, and the group is unchanged.
		assertEquals(10, ((Spinner) activity.findViewById(R.id.spinner_location_day)).getAdapter().getCount());
		assertEquals(family[2], HomeActivity.groupSn);
		// The item bought for A ends today: the expiry alert lists it.
		assertEquals(1, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item_list)).getAdapter().getCount());
	}

	@Test
	public void sessionAndMemberPushesReloadTheShownMember() throws Exception {
		for (int type : new int[]{50004, 50017}) {
			// A blank selected member of Type NORMAL is set so the test can pass only if the push
			// reloads B.
			HomeActivity.selectedMember = new MemberInfo();
			HomeActivity.selectedMember.Type = "NORMAL";
			push(type, family[1], 0, "", "");
			assertEquals(family[1], HomeActivity.selectedMember.Usn);
		}
		// The label is shown by hand, so only the 50015 push can be what hides it.
		activity.findViewById(R.id.text_alert_gper_valid_date).setVisibility(View.VISIBLE);
		push(50015, family[1], 0, "", "");
		// B is a phone member: the tracker label stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.text_alert_gper_valid_date).getVisibility());
	}

	@Test
	public void mapSystemPushStoresTheSystem() throws Exception {
		// The system name travels in the message_response field.
		push(50016, family[1], 0, "GOOGLE", "");
		// 2.5 s of combined time lets the store finish before it is read.
		waitFor(2500);
		assertEquals("GOOGLE", MapController.getMapSystem(ctx));
	}

	@Test
	public void rebuildPushReloadsTheGroups() throws Exception {
		// Setting the groups to null shows that the 60001 push reloads them rather than keeping
		// the old list.
		HomeActivity.familyGroups = null;
		push(60001, family[1], 0, "", "");
		assertNotNull(HomeActivity.familyGroups);
	}
	@Test
	public void alertBannerButtonsOpenTheSettings() {
		// Row 1 is A; its status flags are edited in place on the adapter item, so re-tapping the
		// row shows the banner for them. Location off gives the location-settings action, and time
		// off gives the date-settings action.
		MemberInfo a = HomeActivity.memberAdapter.getItem(1);
		a.DeviceStatus = true;
		a.LocationStatus = false;
		tapRow(R.id.list_member, 1);
		activity.findViewById(R.id.btn_alert_action).performClick();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
		a.LocationStatus = true;
		a.TimeStatus = false;
		tapRow(R.id.list_member, 1);
		activity.findViewById(R.id.btn_alert_action).performClick();
		assertEquals(android.provider.Settings.ACTION_DATE_SETTINGS, started().getAction());
	}

	/** A tracker (GPER device 77) joins the family, with a 30-day ticket A buys for it if asked; the screen reloads. */
	private int tracker(boolean ticket) throws Exception {
		// Adds a GPER member, device 77, to Home on A's behalf; the returned Usn is the tracker's.
		int dev = ServerApi.requestFamilyAddGper(ctx, 0, 0, family[2], "Home", family[0], "A", "GPER", 77, "Tracker", "gper-77", "", null, null).Usn;
		if (ticket) {
			// Charges hearts through a purchase token first so that the ticket purchase can be
			// paid.
			ServerApi.setBuyHeartAddItem(ctx, "heart_100", "heart_100", "order-1", "", "token-1", 0, "", "GOOGLE_PURCHASE", "0");
			// The goods number comes from the current SERVER_SETTINGS, which must hold the
			// server's values by this point.
			ServerApi.setBuyGperTicketItem(ctx, ServerConfig.SERVER_SETTINGS.SHOP_GPER_TICKET_30, "BUY", 0, 1, "Y", family[2], dev, "");
		}
		// The 60001 push makes HomeActivity reload the group so the tracker appears.
		push(60001, family[1], 0, "", "");
		return dev;
	}

	private void select(int usn) {
		// Taps every row whose usn matches; with unique usns that is a single tap.
		for (int n = 0; n < HomeActivity.memberAdapter.getCount(); n++)
			if (HomeActivity.memberAdapter.getItem(n).Usn == usn) tapRow(R.id.list_member, n);
	}

	private JSONObject stored() throws Exception {
		// Reads the server's data file as UTF-8 JSON, going around the API.
		return new JSONObject(new String(java.nio.file.Files.readAllBytes(data.toPath()), "UTF-8"));
	}

	/** The shop as the shop icon opens it, on its heart-charge tab. */
	private ListView chargeTab() {
		// Async tasks run inline, so the shop has finished loading before the clicks.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		touch(R.id.menu_member_shop);
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, started()).setup().get();
		shop.findViewById(R.id.btn_charge_list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) shop.findViewById(R.id.shop_list);
	}

	@Test
	public void chargeTabShowsTheBonusAndTheStorePrice() {
		ListView list = chargeTab();
		View row = list.getAdapter().getView(1, null, list);
		// Row 1 shows 300 plus a bonus of 30, priced at ₩3,300.
		assertEquals("300+" + ctx.getString(R.string.item_shop_82, 30), ((TextView) row.findViewById(R.id.txt_amount)).getText().toString());
		// The buy prompt then names 300 + 30 = 330 hearts at that price.
		assertEquals("\u20A93,300", ((TextView) row.findViewById(R.id.txt_price)).getText().toString());
		row.findViewById(R.id.select_list).performClick();
		assertEquals(ctx.getString(R.string.item_shop_70, 330, "\u20A93,300"), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void heartChargeFromTheChargeTabIsCreditedOnce() throws Exception {
		// The billing helper lets this one purchase through, so no store dialog is needed.
		app.billing.play.store.helper.BillingHelper.allowPurchaseForTest(new com.android.billingclient.api.Purchase("{\"productId\":\"heart_100\",\"orderId\":\"GPA.7\",\"purchaseToken\":\"t-7\"}", ""));
		ListView list = chargeTab();
		list.getAdapter().getView(0, null, list).findViewById(R.id.select_list).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_buy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A's balance of 100 and the absence of CONSUME_FAIL show the charge was credited and
		// consumed once.
		assertEquals(100, stored().getJSONObject("members").getJSONObject("" + family[0]).getInt("balance"));
		assertTrue(!stored().toString().contains("CONSUME_FAIL"));
		// the consume's 40002 reaches the open shop, whose label shows the new balance
		android.widget.TextView label = ((android.view.View) list.getParent()).getRootView().findViewById(R.id.txt_my_heart);
		assertEquals(ctx.getString(R.string.item_shop_7, 100), label.getText().toString());
	}

	@Test
	public void ticketPopupLeavesTheScreensFamilyWhole() throws Exception {
		// Adds a tracker that has no ticket.
		tracker(false);
		activity.findViewById(R.id.text_alert_gper_valid_date).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The ticket popup's member spinner lists only the tracker, while the family keeps all
		// three members.
		assertEquals(1, ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinner_member)).getAdapter().getCount());
		assertEquals(3, HomeActivity.currentGroup.memberList.size());
	}

	@Test
	public void trackerWithoutATicketShowsTheStopPanel() throws Exception {
		assertEquals(View.GONE, activity.findViewById(R.id.new_chatting).getVisibility());
		// Selecting the ticketless tracker shows the shop dialog and both stop-panel buttons, and
		// hides the info area.
		select(tracker(false));
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.go_shop));
		assertTrue(activity.findViewById(R.id.btn_stop_log).isShown() && activity.findViewById(R.id.btn_cancel_explain).isShown());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_info_area).getVisibility());
	}

	@Test
	public void trackerTicketEndingSoonAsksForARenewal() throws Exception {
		// With a ticket, selecting the tracker shows the info area.
		int dev = tracker(true);
		select(dev);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_info_area).getVisibility());
		// Days pass on the server: the ticket ends in three days.
		server.stop();
		JSONObject db = stored();
		// valid_date is stored in seconds here (milliseconds / 1000) plus three days, so the
		// renewal message names that month and day.
		db.getJSONArray("items").getJSONObject(0).put("valid_date", System.currentTimeMillis() / 1000 + 3 * 86400);
		java.nio.file.Files.write(data.toPath(), db.toString().getBytes("UTF-8"));
		server = StandInServer.start(server.port(), data.getPath());
		// Refreshes the groups, then the 60001 push makes the screen reload them with the new
		// expiry.
		ServerApi.setMyFamilyGroup(ctx, null, null);
		push(60001, family[1], 0, "", "");
		select(dev);
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString().startsWith(ctx.getString(R.string.famy_string_0561,
				"" + (new java.util.Date(System.currentTimeMillis() + 3 * 86400000L).getMonth() + 1), "" + new java.util.Date(System.currentTimeMillis() + 3 * 86400000L).getDate())));
		PopupDialogs.displayGperStopAtMainAlert(activity, HomeActivity.currentGroup.memberList);
		// The stop list names device 77 with a leading space.
		assertEquals(" 77", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.list_stop_ready)).getText().toString());
	}

	@Test
	public void paidSubscriptionSwitchesOffTheTicketsRenewal() throws Exception {
		int dev = tracker(true);
		// The store's billing service: nothing owned yet; this test pays the subscription.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new android.content.ComponentName("com.android.vending", "Billing"), new com.android.vending.billing.IInAppBillingService.Stub() {
					// Every query gets back an empty owned list, so no subscription product counts
					// as owned and the first product in ServerConfig's list, gper_using_fee, is
					// the one bought.
					public android.os.Bundle getPurchases(int version, String pkg, String type, String token) {
						android.os.Bundle owned = new android.os.Bundle();
						owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new java.util.ArrayList<String>());
						return owned;
					}
				});
		app.billing.play.store.helper.BillingHelper.allowPurchaseForTest(new com.android.billingclient.api.Purchase("{\"productId\":\"gper_using_fee\",\"orderId\":\"GPA.8\",\"purchaseToken\":\"s-8\"}", ""));
		activity.findViewById(R.id.text_alert_gper_valid_date).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_buy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the subscription A holds exactly two items.
		assertEquals(2, ServerApi.getMyItemList(ctx, "HAVE", family[0], 0).size());
		// Both items belong to the tracker, and the ticket's automatic renewal is now off.
		for (InventoryItem i : ServerApi.getMyItemList(ctx, "HAVE", family[0], 0))
			assertTrue(i.groupUsn == dev && (i.goodsSn != ServerConfig.SERVER_SETTINGS.SHOP_GPER_TICKET_30 || !i.autoRebuy));
	}
}
