/*
 * Robolectric tests that open ShopActivity with each MENU value and check its list for a member
 * logged in by the base class. open builds and resumes the activity, then drains the main looper
 * so that list results posted there are shown. list fetches the shop ListView. Purchase tests put
 * hearts on the account with charge and press a dialog's menu_buy. They then drain the looper
 * again and ask the server through balance and owns.
 */
package com.vellario.android.famy.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The shop's five tabs, opened the way the popups open them (extra MENU), on the stand-in server's data. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest extends StandInShopBase {

	ShopActivity open(String menu) {
		ShopActivity a = Robolectric.buildActivity(ShopActivity.class, new Intent(ctx, ShopActivity.class).putExtra("MENU", menu)).setup().get();
		idle();
		return a;
	}

	ListView list(ShopActivity a) {
		return (ListView) a.findViewById(R.id.shop_list);
	}

	@Test
	public void goodsTabListsTheCatalogueAndBuysWithHearts() {
		charge("heart_100");
		ShopActivity a = open("SHOP_LIST");
		ListView list = list(a);
		assertTrue(list.getAdapter().getCount() > 0);
		int pos = 0;
		while (((GoodsItem) list.getAdapter().getItem(pos)).goodsSn != ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_SAVE) pos++;
		// A null view is passed, and the position doubles as the row id.
		list.performItemClick(null, pos, pos);
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_buy).performClick();
		idle();
		assertEquals(60, balance());
		assertTrue(owns(ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_SAVE));
	}

	@Test
	public void goodsTabIsFetchedInTheBackgroundAndOnlyShownOnTheUiThread() {
		java.util.ArrayList<Runnable> background = new java.util.ArrayList<>();
		// Replaces the base's inline executor: background parts are only collected, so the test
		// chooses when they run and when the main looper takes their results.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(background::add);
		ShopActivity a = Robolectric.buildActivity(ShopActivity.class, new Intent(ctx, ShopActivity.class).putExtra("MENU", "SHOP_LIST")).setup().get();
		for (Runnable r : background) r.run();
		// The network is gone by the time the UI thread takes the result.
		server.stop();
		idle();
		// Rows present after the server has stopped came from the background fetch.
		assertTrue(list(a).getAdapter().getCount() > 0);
	}

	@Test
	public void chargeTabListsProductsAndAStoreChargeEndsUnpaid() {
		ShopActivity a = open("CHARGE_DO");
		assertEquals(2, list(a).getAdapter().getCount());
		a.findViewById(R.id.btn_charge).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.menu_buy).performClick();
		idle();
		// No charge was made in this test, so 0 means the store purchase added no hearts.
		assertEquals(0, balance());
	}

	@Test
	public void inventoryTabListsOwnedItems() {
		charge("heart_100");
		PopupDialogs.displayPopupBuyRemoveAdItem(Robolectric.buildActivity(MyFamyActivity.class).setup().get(), ServerConfig.SERVER_SETTINGS.SHOP_REMOVE_AD, "ADD", 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_buy).performClick();
		idle();
		// The session is refreshed after the purchase and before the inventory tab opens.
		UserSession.RefreshSession(ctx, "UPDATE");
		assertEquals(1, list(open("INVENTORY_LIST")).getAdapter().getCount());
	}

	@Test
	public void purchaseHistoryTabListsPurchases() {
		charge("heart_100");
		PopupDialogs.displayPopupBuyLocationSaveItem(Robolectric.buildActivity(MyFamyActivity.class).setup().get(), ServerConfig.SERVER_SETTINGS.SHOP_LOCATION_SAVE, "ADD", 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_buy).performClick();
		idle();
		assertEquals(1, list(open("BUY_LIST")).getAdapter().getCount());
	}

	@Test
	public void chargeHistoryTabListsCharges() {
		charge("heart_100");
		assertEquals(1, list(open("CHARGE_LIST")).getAdapter().getCount());
	}
}
