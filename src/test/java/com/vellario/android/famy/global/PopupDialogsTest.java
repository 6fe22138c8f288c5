/*
 * Opens each popup of PopupDialogs, mostly on a bare host Activity and for some menus on
 * MainActivity with member B selected, then clicks its views as a user would. Results are checked
 * through ServerApi reads, the server's stored data file, or the latest dialog and toast shadows.
 * The inherited charge, balance, owns and idle helpers tie the steps to the server's heart balance
 * and item list for usn. click drains the main looper on both sides, so the popup is showing
 * before the click and the work the click queues has run before any assertion. mainOnB, item and
 * tracker build the family, item and tracker-device fixtures that several tests share.
 */
package com.vellario.android.famy.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import java.io.InputStream;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The popups through MainActivity's menus where it opens them, else through their own static calls, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PopupDialogsTest extends StandInShopBase {

	/**
	 * A plain Activity hosts the popups, so they open without any app screen behind them.
	 */
	Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Clicks the view with this id in the latest dialog, which may be a dialog the previous click
	 * opened.
	 */
	void click(int id) {
		idle();
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	@Test
	public void buyingWithHeartsLowersTheBalanceAndAddsTheItem() {
		// The 100 hearts charged here are expected to drop by 40 once the location-save item is
		// bought.
		charge("heart_100");
		int sn = ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_SAVE;
		PopupDialogs.displayPopupBuyLocationSaveItem(host(), sn, "ADD", 0);
		click(R.id.menu_buy);
		assertEquals(100 - 40, balance());
		assertTrue(owns(sn));
	}

	@Test
	public void tooFewHeartsRefusesAndOffersACharge() {
		// No hearts are charged, so buying raises item_shop_58; pressing its positive button still
		// leaves no hearts and no item.
		int sn = ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_SAVE;
		PopupDialogs.displayPopupBuyLocationSaveItem(host(), sn, "ADD", 0);
		click(R.id.menu_buy);
		assertEquals(ctx.getString(R.string.item_shop_58), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, balance());
		assertFalse(owns(sn));
	}

	@Test
	public void heartChargeFromAPopupEndsUnpaid() {
		// Asking for a charge of 50 from a popup never raises the balance above 0.
		PopupDialogs.setHeartCharge(host(), 50);
		idle();
		assertEquals(0, balance());
	}

	@Test
	public void removeAdPurchaseIsSentAsTheGoodsAsked() {
		// Buying remove-ad is expected to leave 50 of the 100 charged hearts.
		charge("heart_100");
		int sn = ServerConfig.SERVER_SETTINGS.SHOP_REMOVE_AD;
		PopupDialogs.displayPopupBuyRemoveAdItem(host(), sn, "ADD", 0);
		click(R.id.menu_buy);
		assertTrue(owns(sn));
		assertEquals(50, balance());
	}

	@Test
	public void itemRebuyPopupSavesTheAutoRebuyFlag() {
		charge("heart_100");
		PopupDialogs.displayPopupBuyLocationSaveItem(host(), ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_SAVE, "ADD", 0);
		click(R.id.menu_buy);
		// The first owned item is taken to be the one just bought.
		InventoryItem item = ServerApi.getMyItemList(ctx, "HAVE", usn, 0).get(0);
		PopupDialogs.displayPopupModifyItemRebuy(host(), item);
		// The click toggles the checkbox, and only saving sends the flag, which a fresh list read
		// then shows set.
		click(R.id.check_auto_rebuy);
		click(R.id.menu_save);
		assertTrue(ServerApi.getMyItemList(ctx, "HAVE", usn, 0).get(0).autoRebuy);
	}

	@Test
	public void addFamilyNamesANewGroup() {
		PopupDialogs.displayAddFamily(host());
		((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.family_name)).setText("Kims");
		click(R.id.btn_save);
		boolean found = false;
		// The new group may be anywhere in the list, so all groups are scanned and any match sets
		// found.
		for (FamilyGroup g : ServerApi.getGroupList(ctx, usn)) found |= "Kims".equals(g.groupName);
		assertTrue(found);
	}

	@Test
	public void eventPageCallsTheBridge() throws Exception {
		Activity a = host();
		// The event page is read from the URL the WebView loaded and must call execAPI through the
		// "webScript" name with the event id.
		PopupDialogs.displayPopupEvent(a, a, "EVENT_20131105_001", "");
		WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.content);
		String url = shadowOf(web).getLastLoadedUrl();
		String page;
		try (InputStream in = new URL(url).openStream()) { page = new String(in.readAllBytes(), "UTF-8"); }
		assertTrue(page.contains("webScript.execAPI('EVENT_20131105_001')"));
		Object bridge = shadowOf(web).getJavascriptInterface("webScript");
		// WebView exposes to page scripts only methods marked @JavascriptInterface, so the bridge
		// method must carry the annotation.
		assertNotNull(bridge.getClass().getMethod("execAPI", String.class).getAnnotation(JavascriptInterface.class));
		((JavaScriptBridge) bridge).execAPI("EVENT_20131105_001");
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The WebView calls the bridge on its own thread.
		Thread webThread = new Thread(() -> ((JavaScriptBridge) bridge).execAPI("KAKAOTALK_RECOMMEND"));
		webThread.start();
		webThread.join();
		// After the web thread ends, its work waits on the main looper; draining it shows the
		// JavaScriptInterface_0 alert.
		idle();
		assertEquals(a.getString(R.string.JavaScriptInterface_0), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Reads the server's whole data file as UTF-8 text, for substring checks and JSON parsing.
	 */
	String stored() throws Exception {
		return new String(java.nio.file.Files.readAllBytes(data.toPath()), "UTF-8");
	}

	@Test
	public void sosCompleteSendsTheMemo() throws Exception {
		// The memo typed into the SOS-complete popup must reach the server on confirm, and the
		// popup must then close.
		PopupDialogs.displayPopupSocialSOSComplete(host(), 7);
		((android.widget.EditText) PopupDialogs.popupDialog.findViewById(R.id.edit_message)).setText("found her");
		click(R.id.btn_confirm);
		assertTrue(stored().contains("found her"));
		assertFalse(PopupDialogs.popupDialog.isShowing());
	}

	@Test
	public void customerReportIsSentAfterConfirming() throws Exception {
		// Saving first asks for confirmation; the report reaches the server only after the
		// positive button.
		PopupDialogs.displayPopupCustomerCenter(host());
		click(R.id.menu_save);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(stored().contains("CUSTOMER_REPORT"));
	}

	/**
	 * Member ids from prepareFamily: index 0 is this member and index 1 another; getMemberInfo and
	 * the fake-detect popup take index 2 together with index 1.
	 */
	int[] family;

	/** A family of two (this member A, member B on app version 120) and MainActivity showing B. */
	MainActivity mainOnB() throws Exception {
		// usn is switched to family[0] so the inherited charge, balance and item reads act for
		// member A.
		family = MainActivityTest.prepareFamily(ctx);
		usn = family[0];
		// Gives member B a last location reported from app version 120, before MainActivity loads
		// the family.
		ServerApi.setLastLocation(ctx, family[1], 0, 120, "Y", "ON", new android.location.Location("gps"), null, false, false, null, null, 0, 0, 0, 0, 0, false);
		AppUtil.startupFinished = false;
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivityTest.awaitStartup();
		HorizontalListView list = (HorizontalListView) a.findViewById(R.id.list_member);
		((android.view.ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
		idle();
		return a;
	}

	/**
	 * Finds the owned item with this goods number, or returns null when the member has none.
	 */
	InventoryItem item(int goodsSn) {
		for (InventoryItem i : ServerApi.getMyItemList(ctx, "HAVE", usn, 0)) if (i.goodsSn == goodsSn) return i;
		return null;
	}

	@Test
	public void lostPhoneMenuBuysProtectionForTheSelectedMember() throws Exception {
		MainActivity a = mainOnB();
		charge("heart_300");
		a.findViewById(R.id.menu_lost_phone).performClick();
		idle();
		((android.widget.Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinner_valid_day)).setSelection(1);
		click(R.id.menu_buy);
		assertEquals(330 - 2 * 60, balance());
		// Member A pays, but the item is tied to member B through groupUsn.
		assertEquals(family[1], item(ServerConfig.SERVER_SETTINGS.SHOP_PROTECT_DEVICE_LOST_ITEM).groupUsn);
		assertEquals(60, item(ServerConfig.SERVER_SETTINGS.SHOP_PROTECT_DEVICE_LOST_ITEM).validDay);
	}

	@Test
	public void locationIntervalMenuSetsTheMembersInterval() throws Exception {
		MainActivity a = mainOnB();
		a.findViewById(R.id.menu_location_interval).performClick();
		idle();
		((android.widget.RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.select_2)).setChecked(true);
		click(R.id.menu_save);
		assertEquals(5, ServerApi.getMemberInfo(ctx, family[2], family[1]).LocationInterval);
	}

	@Test
	public void bleSafeZoneMenuSavesTheZoneSetting() throws Exception {
		// The BLE feature is declared before MainActivity is built, so any feature check during
		// its setup already sees it.
		shadowOf(ctx.getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
		MainActivity a = mainOnB();
		a.findViewById(R.id.menu_ble_safe_zone).performClick();
		idle();
		((android.widget.CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.check_in)).setChecked(true);
		click(R.id.menu_save);
		// The zone setting is looked up through the beacon's owner and MAC address.
		BeaconInfo b = ServerApi.getBleDeviceInfo(ctx, family[1]);
		assertTrue(ServerApi.getGeofenceInfo(ctx, 0, b.ownUsn, b.macAddress).checkIn);
	}

	@Test
	public void fakeDetectItemIsBoughtForAnotherMember() {
		// Only the member ids are needed here; no MainActivity is started.
		family = MainActivityTest.prepareFamily(ctx);
		usn = family[0];
		charge("heart_100");
		PopupDialogs.displayPopupBuyLocationFakeDetectItem(host(), ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT, "ADD", 0, family[2], family[1]);
		click(R.id.menu_buy);
		assertEquals(100 - 40, balance());
		assertEquals(family[1], item(ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT).groupUsn);
	}

	/** A tracker (GPER) device in a group of this member, as the group refresh lists it. */
	int tracker() {
		// Registers device 77 as a GPER tracker in a new group, refreshes the group list so the
		// popups can see it, and returns the device's Usn.
		ApiResult r = ServerApi.requestFamilyAddGper(ctx, 0, 0, 0, "Trackers", usn, "A", "GPER", 77, "Tracker", "gper-77", "", null, null);
		ServerApi.setMyFamilyGroup(ctx, null, null);
		return r.Usn;
	}

	@Test
	public void gperSubscriptionEndsUnpaidAndATicketIsBoughtInHearts() {
		int dev = tracker();
		charge("heart_100");
		// Choosing the subscription leaves no item; the 30-day ticket asks for confirmation, then
		// spends all 100 hearts and is tied to the tracker.
		PopupDialogs.displayPopupBuyGperTicket(host(), ServerConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION, "ADD", 0, 0, 0);
		click(R.id.menu_buy);
		assertNull(item(ServerConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION));
		PopupDialogs.displayPopupBuyGperTicket(host(), ServerConfig.SERVER_SETTINGS.SHOP_GPER_TICKET_30, "ADD", 0, 0, 0);
		click(R.id.menu_buy);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, balance());
		assertEquals(dev, item(ServerConfig.SERVER_SETTINGS.SHOP_GPER_TICKET_30).groupUsn);
	}

	@Test
	public void geofenceItemIsBoughtForTheTracker() {
		int dev = tracker();
		charge("heart_100");
		// After confirmation the geofence item costs 30 of 100 hearts and is tied to the tracker.
		PopupDialogs.displayPopupBuyGeofenceItem(host(), ServerConfig.SERVER_SETTINGS.SHOP_GEOFENCE_30, "ADD", 0, 0, 0);
		click(R.id.menu_buy);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(100 - 30, balance());
		assertEquals(dev, item(ServerConfig.SERVER_SETTINGS.SHOP_GEOFENCE_30).groupUsn);
	}

	@Test
	public void passwordChangeIsRefusedOnMismatchAndSentEncrypted() throws Exception {
		MemberInfo me = UserSession.getMyInfo(ctx);
		// A mismatched confirmation shows the PasswordActivity_5 toast and keeps the popup open; a
		// match stores the password encrypted and closes it.
		PopupDialogs.displayPopupPassword(host(), me);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		((android.widget.EditText) d.findViewById(R.id.password_new)).setText("1234");
		((android.widget.EditText) d.findViewById(R.id.password_confirm)).setText("1235");
		click(R.id.menu_save);
		assertEquals(ctx.getString(R.string.PasswordActivity_5), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((android.widget.EditText) d.findViewById(R.id.password_confirm)).setText("1234");
		click(R.id.menu_save);
		String pw = new org.json.JSONObject(stored()).getJSONObject("members").getJSONObject("" + usn).getString("password");
		assertEquals("1234", Crypto.decrypt("PASSWORD_CRYPTO_KEY", pw));
		assertFalse(d.isShowing());
	}

	@Test
	public void memberChangeSendsTheCodeAndRegisteringExitsToMyFamy() {
		Activity a = host();
		PopupDialogs.displayPopupMemberChangeRequest(a);
		// The request popup shows a 19-character code, and sending it opens a chooser.
		assertEquals(19, ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_cert_code)).getText().length());
		click(R.id.btn_send);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
		PopupDialogs.displayPopupMemberChangeRegister(a);
		((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_cert_code)).setText("ABCD-1234");
		click(R.id.btn_save);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Intent exit = shadowOf(a).getNextStartedActivity();
		assertEquals("APPLICATION_EXIT", exit.getStringExtra("ACTION"));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(Robolectric.buildActivity(MyFamyActivity.class, exit).setup().get().isFinishing());
	}

	@Test
	public void familyNameIsRefusedWhenEmptyAndChangedOnTheServer() {
		PopupDialogs.displayAddFamily(host());
		((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.family_name)).setText("Kims");
		click(R.id.btn_save);
		FamilyGroup g = ServerApi.getGroupList(ctx, usn).get(0);
		PopupDialogs.displayPopupModifyFamilyName(host(), g.groupSn, g.groupName);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		android.widget.EditText name = (android.widget.EditText) d.findViewById(R.id.family_name);
		// The empty-name alert is read without idling, so the refusal appears during the click
		// itself and nothing is sent.
		name.setText("");
		d.findViewById(R.id.btn_save).performClick();
		assertEquals(ctx.getString(R.string.ListAdapter_32), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		name.setText("Lees");
		d.findViewById(R.id.btn_save).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Lees", ServerApi.getGroupList(ctx, usn).get(0).groupName);
	}

	@Test
	public void holidayPageRemembersThreeDays() {
		PopupDialogs.displayPopupHoliday(host());
		// Choosing three days and then closing stores HOLIDAY = 3 in "mypref" and closes the page.
		click(R.id.txt_3day);
		click(R.id.btn_close);
		assertEquals(3, ctx.getSharedPreferences("mypref", Context.MODE_PRIVATE).getInt("HOLIDAY", 0));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void lostDeviceRequestTellsTheFamily() throws Exception {
		// The request shows item_shop_155 and sets lost_status to 1 for this member in the stored
		// data.
		PopupDialogs.displayLostDeviceAlert(host(), usn);
		click(R.id.menu_request);
		assertEquals(ctx.getString(R.string.item_shop_155), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, new org.json.JSONObject(stored()).getJSONObject("members").getJSONObject("" + usn).getInt("lost_status"));
	}

	@Test
	public void lostDeviceRequestAndReportThatFailToSendSayTheRequestFailed() throws Exception {
		PopupDialogs.displayLostDeviceAlert(host(), usn);
		// With the server stopped, the request and the confirmed report each show item_shop_60 and
		// leave the popup open; the toast is reset between them so the second check sees a new
		// toast.
		server.stop();
		click(R.id.menu_request);
		assertEquals(ctx.getString(R.string.item_shop_60), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		org.robolectric.shadows.ShadowToast.reset();
		PopupDialogs.popupDialog.findViewById(R.id.menu_report).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(ctx.getString(R.string.item_shop_60), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(PopupDialogs.popupDialog.isShowing());
	}

	@Test
	public void trackerBuyPopupsOfAMemberInNoGroupSayTrackersOnly() {
		// Refreshing with no tracker registered leaves this member without a group, so each
		// tracker popup shows famy_string_0408 instead; the shadow is reset between them so each
		// check reads its own alert.
		ServerApi.setMyFamilyGroup(ctx, null, null);
		PopupDialogs.displayPopupBuyGeofenceItem(host(), ServerConfig.SERVER_SETTINGS.SHOP_GEOFENCE_30, "ADD", 0, 0, 0);
		assertEquals(ctx.getString(R.string.famy_string_0408), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.reset();
		PopupDialogs.displayPopupBuyGperRetain(host(), ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_30, "ADD", 0, 0, 0);
		assertEquals(ctx.getString(R.string.famy_string_0408), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.reset();
		PopupDialogs.displayPopupBuyGperTicket(host(), ServerConfig.SERVER_SETTINGS.SHOP_GPER_TICKET_30, "ADD", 0, 0, 0);
		assertEquals(ctx.getString(R.string.famy_string_0408), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(PopupDialogs.popupDialog.isShowing());
	}

	@Test
	public void smsPopupShowsTheNumberAndSendsNothing() {
		// The popup shows the number with dashes (010-1234-5678), and cancelling closes it without
		// sending an SMS.
		PopupDialogs.displaySendSMS(host(), "01012345678");
		assertTrue(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString().contains("010-1234-5678"));
		click(R.id.menu_cancel);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void subscriptionCancelWithoutTheStoreKeepsTheItem() throws Exception {
		charge("heart_100");
		PopupDialogs.displayPopupBuyRemoveAdItem(host(), ServerConfig.SERVER_SETTINGS.SHOP_REMOVE_AD, "ADD", 0);
		click(R.id.menu_buy);
		// Cancelling the subscription without the store makes the passed rebuy view visible and
		// sends no "CANCEL" to the server.
		android.widget.TextView rebuy = new android.widget.TextView(ctx);
		PopupDialogs.displayPopupSubscriptionCancle(host(), item(ServerConfig.SERVER_SETTINGS.SHOP_REMOVE_AD).bsn, rebuy);
		click(R.id.menu_buy);
		assertEquals(android.view.View.VISIBLE, rebuy.getVisibility());
		assertFalse(stored().contains("CANCEL"));
	}

	@Test
	public void expiryAlertAtTheMapsStartupListsTheDayItemAndOpensTheInventory() throws Exception {
		family = MainActivityTest.prepareFamily(ctx);
		usn = family[0];
		charge("heart_100");
		// The item bought here is expected to show in MainActivity's startup expiry alert.
		PopupDialogs.displayPopupBuyLocationSaveItem(host(), 16, "ADD", 0);
		click(R.id.menu_buy);
		MainActivity a = MainActivityTest.startMain();
		android.app.Dialog alert = null;
		// The expiry alert is found among all shown dialogs by its item_list view.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.item_list) != null) alert = d;
		assertEquals(1, ((android.widget.ListView) alert.findViewById(R.id.item_list)).getAdapter().getCount());
		while (shadowOf(a).getNextStartedActivity() != null) ;
		alert.findViewById(R.id.menu_go_shop).performClick();
		Intent inventory = shadowOf(a).getNextStartedActivity();
		assertEquals("INVENTORY_LIST", inventory.getStringExtra("MENU"));
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, inventory).setup().get();
		idle();
		// The inventory opened from the alert lists the one owned item.
		assertEquals(1, ((android.widget.ListView) shop.findViewById(R.id.shop_list)).getAdapter().getCount());
	}

	@Test
	public void gperRetainIsBoughtForTheTrackerInHearts() {
		int dev = tracker();
		charge("heart_100");
		// After confirmation the retain item costs 30 of 100 hearts and is tied to the tracker.
		PopupDialogs.displayPopupBuyGperRetain(host(), ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_30, "ADD", 0, 0, 0);
		click(R.id.menu_buy);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(100 - 30, balance());
		assertEquals(dev, item(ServerConfig.SERVER_SETTINGS.SHOP_RETAIN_30).groupUsn);
	}

	@Test
	public void gperCancelLogShowsNoStopForATrackerNeverStopped() {
		tracker();
		// 77 is the device number tracker() registered; a tracker never stopped shows
		// famy_string_0533 with 0 and hides the first stop row.
		PopupDialogs.displayGperCancelLog(host(), 77);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(ctx.getString(R.string.famy_string_0533, 0), ((android.widget.TextView) d.findViewById(R.id.message)).getText().toString());
		assertEquals(android.view.View.GONE, d.findViewById(R.id.stop_log_1).getVisibility());
	}
}
