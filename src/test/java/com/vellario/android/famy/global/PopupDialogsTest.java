package com.vellario.android.famy.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The popups through their own static calls (nothing that compiles opens them yet), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PopupDialogsTest extends StandInShopBase {

	Activity host() {
		return Robolectric.buildActivity(MyFamyActivity.class).setup().get();
	}

	void click(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	@Test
	public void buyingWithHeartsLowersTheBalanceAndAddsTheItem() {
		charge("heart_100");
		int sn = ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_SAVE;
		PopupDialogs.displayPopupBuyLocationSaveItem(host(), sn, "ADD", 0);
		click(R.id.menu_buy);
		assertEquals(100 - 40, balance());
		assertTrue(owns(sn));
	}

	@Test
	public void tooFewHeartsRefusesAndOffersACharge() {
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
		PopupDialogs.setHeartCharge(host(), 50);
		idle();
		assertEquals(0, balance());
	}

	@Test
	public void removeAdPurchaseIsSentAsTheGoodsAsked() {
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
		InventoryItem item = ServerApi.getMyItemList(ctx, "HAVE", usn, 0).get(0);
		PopupDialogs.displayPopupModifyItemRebuy(host(), item);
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
		for (FamilyGroup g : ServerApi.getGroupList(ctx, usn)) found |= "Kims".equals(g.groupName);
		assertTrue(found);
	}

	@Test
	public void expiryAlertListsTheItemsAndOpensTheInventory() {
		ServerRecord r = new ServerRecord();
		r.label = "Remove ads";
		ArrayList<ServerRecord> list = new ArrayList<>();
		list.add(r);
		Activity a = host();
		PopupDialogs.displayExprieItemAlert(a, list);
		assertEquals(1, ((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item_list)).getAdapter().getCount());
		click(R.id.menu_go_shop);
		assertEquals("INVENTORY_LIST", shadowOf(a).getNextStartedActivity().getStringExtra("MENU"));
	}

	@Test
	public void eventPageCallsTheBridge() throws Exception {
		Activity a = host();
		PopupDialogs.displayPopupEvent(a, a, "EVENT_20131105_001", "");
		WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.content);
		String url = shadowOf(web).getLastLoadedUrl();
		String page;
		try (InputStream in = new URL(url).openStream()) { page = new String(in.readAllBytes(), "UTF-8"); }
		assertTrue(page.contains("webScript.execAPI('EVENT_20131105_001')"));
		Object bridge = shadowOf(web).getJavascriptInterface("webScript");
		assertNotNull(bridge.getClass().getMethod("execAPI", String.class).getAnnotation(JavascriptInterface.class));
		((JavaScriptBridge) bridge).execAPI("EVENT_20131105_001");
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
	}

	String stored() throws Exception {
		return new String(java.nio.file.Files.readAllBytes(data.toPath()), "UTF-8");
	}

	@Test
	public void sosCompleteSendsTheMemo() throws Exception {
		PopupDialogs.displayPopupSocialSOSComplete(host(), 7);
		((android.widget.EditText) PopupDialogs.popupDialog.findViewById(R.id.edit_message)).setText("found her");
		click(R.id.btn_confirm);
		assertTrue(stored().contains("found her"));
		assertFalse(PopupDialogs.popupDialog.isShowing());
	}

	@Test
	public void customerReportIsSentAfterConfirming() throws Exception {
		PopupDialogs.displayPopupCustomerCenter(host());
		click(R.id.menu_save);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(stored().contains("CUSTOMER_REPORT"));
	}
}
