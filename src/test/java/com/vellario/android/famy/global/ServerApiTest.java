/*
 * Calls ServerApi the way the screens do, against a test server on a free local port, and checks
 * both each reply and what the server stored. Each phone is a device id written into
 * Settings.Secure before a login, so the helpers change who is acting by logging in again;
 * family() ends logged in as B, and the tests rely on that. Several checks read the push the
 * server recorded for a member through server.lastPushTo, then fetch that message with
 * getMessageInfo.
 */
package com.vellario.android.famy.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.provider.Settings;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.StandInServer;

/** ServerApi as the screens call it, against the stand-in server on a free local port. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest extends StandInTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts as device-1 unless it logs in as another phone.
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
	}

	/** Logs in as the phone with this device id, as LoginProcess reads it. */
	private int login(String aid) {
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, aid);
		UserSession.RefreshSession(ctx, "LOGIN");
		return UserSession.getUsn(ctx);
	}

	/** Phone a invites phone b by its pin code, b accepts; leaves b logged in. Returns {a, b, groupSn}. */
	private int[] family() {
		int b = login("phone-b");
		String pin = UserSession.getPinCode();
		int a = login("phone-a");
		// The invitation uses B's pin, and the reply names B as the invited member.
		ApiResult add = ServerApi.requestFamilyAdd(ctx, pin, 0, "Home", a, "A", "N");
		assertTrue(add.IsOk);
		assertEquals(b, add.Usn);
		login("phone-b");
		ServerApi.setMyFamilyGroup(ctx, null, null);
		FamilyGroup invite = ServerApi.getRequestFamilyGroup(ctx).get(0);
		// The invitation records A as the inviter, and the accept sends that usn back.
		assertEquals(a, invite.inviteUsn);
		assertTrue(ServerApi.responseFamilyAccept(ctx, invite.groupSn, b, "B", System.currentTimeMillis(), invite.inviteUsn).IsOk);
		return new int[]{a, b, invite.groupSn};
	}

	/**
	 * Searches the session's groups by number and gives null if none matches; callers refresh with
	 * setMyFamilyGroup first.
	 */
	private FamilyGroup group(int sn) {
		for (FamilyGroup g : ServerApi.getFamilyGroup(ctx)) if (g.groupSn == sn) return g;
		return null;
	}

	@Test
	public void loginKeepsTheMemberInTheSession() throws Exception {
		UserSession.RefreshSession(ctx, "LOGIN");
		int usn = UserSession.getUsn(ctx);
		assertTrue(usn > 0);
		// The usn is also kept in the mypref preferences under MEMBER_USN.
		assertEquals(usn, ctx.getSharedPreferences("mypref", Context.MODE_PRIVATE).getInt("MEMBER_USN", -1));
		// the server keeps its members (in the stand-in's data file) across a restart
		server.stop();
		// Port 0 picks a new free port with the same data file, so the server address must be
		// pointed at the new port.
		server = StandInServer.start(0, data.getPath());
		ServerConfig.setServer("http://127.0.0.1:" + server.port());
		// A new device id gets a new member, while device-1 gets its old usn back.
		assertTrue(login("device-2") != usn);
		assertEquals(usn, login("device-1"));
	}

	@Test
	public void serverSettingsReplaceTheDefaults() {
		// After a fresh settings object is swapped in, resetServerSettings must mark it as reset.
		ServerConfig.SERVER_SETTINGS = new ServerSettings();
		ServerApi.resetServerSettings(ctx);
		assertTrue(ServerConfig.SERVER_SETTINGS.IS_RESET);
	}

	@Test
	public void refusedReplyIsNotOk() {
		UserSession.RefreshSession(ctx, "LOGIN");
		// The server refuses usn 999999, and the refusal comes back as IsOk false.
		ApiResult r = ServerApi.outService(ctx, 999999);
		assertFalse(r.IsOk);
	}

	@Test
	public void failedReplyIsNotOk() {
		// With the server stopped the call cannot connect, and the failure is reported as IsOk
		// false rather than thrown.
		server.stop();
		ApiResult r = ServerApi.outService(ctx, 1);
		assertFalse(r.IsOk);
	}

	@Test
	public void inviteByPinCodeAndAcceptMakeAGroupOfTwo() {
		int[] f = family();
		ServerApi.setMyFamilyGroup(ctx, null, null);
		FamilyGroup g = group(f[2]);
		assertEquals(2, g.memberList.size());
		// Both members have status C once B has accepted.
		for (MemberInfo m : g.memberList) assertEquals("C", m.Status);
		login("phone-a");
		ServerApi.setMyFamilyGroup(ctx, null, null);
		assertEquals(2, group(f[2]).memberList.size());
	}

	@Test
	public void unknownPinCodeIsRefused() {
		login("phone-a");
		// 000000 matches no member, so the reply code is NO_MEMBER.
		ApiResult r = ServerApi.requestFamilyAdd(ctx, "000000", 0, "Home", UserSession.getUsn(ctx), "A", "N");
		assertFalse(r.IsOk);
		assertEquals("NO_MEMBER", r.Code);
	}

	@Test
	public void reportedLocationIsWhatTheOtherMemberGets() {
		int[] f = family();
		Location here = new Location("gps");
		here.setLatitude(37.5);
		here.setLongitude(127.25);
		here.setAccuracy(12f);
		here.setTime(System.currentTimeMillis());
		// B reports its location; the flags and zeros are options this test leaves fixed.
		assertTrue(ServerApi.setLastLocation(ctx, f[1], 0, 1, "Y", "Y", here, null, false, false, null, null, 0, 0, 0, 0, 0, false).IsOk);
		// the phone that just reported logs in with its device on
		login("phone-b");
		assertTrue(UserSession.getMyInfo(ctx).DeviceStatus);
		login("phone-a");
		LocationResponse r = ServerApi.requestLocation(ctx, f[2], f[0], UserSession.getName(ctx), f[1], "C", 0, 1);
		assertTrue(r.success);
		assertEquals(37.5, r.latitude, 1e-9);
		assertEquals(127.25, r.longitude, 1e-9);
		assertEquals(1, r.locations.size());
		// The location time comes back in whole seconds, so 12345 ms returns as 12000.
		assertEquals(here.getTime() / 1000 * 1000, r.locationDate);
	}

	@Test
	public void locationNoticeOfTheMasterIsKeptUnderTheMasterAndGroup() throws Exception {
		int[] f = family();
		login("phone-a");
		assertTrue(ServerApi.requestNotifyLocation(ctx, "LOCATION", f[2], f[0], f[1]).IsOk);
		login("phone-b");
		// B's push service keeps the notice; A made the group (mode 2), so it is kept as X
		PushMessage m = ServerApi.getMessageInfo(ctx, server.lastPushTo(f[1]));
		// Confirming the notice stores it under A and the group with status X.
		assertTrue(ServerApi.setNotifyLocation(ctx, m.groupSn, m.usn).IsOk);
		FamilyMember row = ServerApi.getNotifyLocation(ctx, f[2], f[0], "", 100).get(0);
		assertEquals("X", row.status);
		assertEquals(f[0], row.memberSn);
		assertEquals(f[2], row.groupSn);
	}

	@Test
	public void savedLocationDetailKeepsItsPeriod() {
		int usn = login("saver");
		// 100 hearts are bought first so that the save item can be paid for.
		assertTrue(ServerApi.setBuyHeartAddItem(ctx, "heart_100", "heart_100", "order-1", "", "", 100, "PLAY_STORE", "CHARGE", "0").IsOk);
		assertTrue(ServerApi.setBuyLocationSaveItem(ctx, 3, "ADD", 0, 1, "N").IsOk);
		// Rounded to whole seconds, so the exact compares below hold.
		long now = System.currentTimeMillis() / 1000 * 1000;
		// The saved period runs from a day ago to an hour ago.
		assertTrue(ServerApi.setLocationSaveData(ctx, usn, 0, usn, now - 86400000L, now - 3600000L, now, "trip").IsOk);
		LocationSaveData save = ServerApi.getLocationSaveData(ctx, usn, ServerApi.getLocationSaveList(ctx, usn).get(0).saveSn);
		assertEquals(now - 86400000L, save.fromDate);
		assertEquals(now - 3600000L, save.toDate);
	}

	@Test
	public void messageReachesTheOtherMemberAsAnUnreadCount() throws Exception {
		int[] f = family();
		assertTrue(ServerApi.sendMessage(ctx, 10001, f[2], "Home", f[0], "", "hello", new AttachmentInfo()).IsOk);
		login("phone-a");
		PushMessage m = ServerApi.getMessageInfo(ctx, server.lastPushTo(f[0]));
		assertEquals("hello", m.message);
		assertEquals(f[1], m.usn);
		ServerApi.setNewMessageCount(ctx, m.messageType, m.groupSn, m.usn);
		ServerApi.setMyFamilyGroup(ctx, null, null);
		// Only the sender B has one unread message, and A has none.
		for (MemberInfo x : group(f[2]).memberList) assertEquals(x.Usn == f[1] ? 1 : 0, x.NewMessage);
		ServerApi.resetNewMessageCount(ctx, 0, f[2], f[1]);
		// After the reset, B's unread count is 0.
		assertEquals(0, ServerApi.getNewMessageCount(ctx, 0, f[2], new int[]{f[1]}).get(0).Count);
	}

	@Test
	public void heartsBuyAnItemThatShowsInTheInventory() {
		int usn = login("buyer");
		assertTrue(ServerApi.setBuyHeartAddItem(ctx, "heart_100", "heart_100", "order-1", "", "", 100, "PLAY_STORE", "CHARGE", "0").IsOk);
		// The balance is read from the server: 100 after buying hearts, then 50 once the remove-ad
		// item is paid for.
		assertEquals(100, ServerApi.resetMemberBalance(ctx, usn));
		ApiResult r = ServerApi.setBuyRemoveAdItem(ctx, 2, "ADD", 0, 1, "N");
		assertTrue(r.IsOk);
		assertEquals(50, ServerApi.resetMemberBalance(ctx, usn));
		ArrayList<InventoryItem> items = ServerApi.getMyItemList(ctx, "HAVE", usn, 0);
		assertEquals(1, items.size());
		assertEquals("REMOVE_AD", items.get(0).itemType);
		assertFalse(items.get(0).expire);
		// The purchase also shows in the session's inventory.
		assertEquals(1, UserSession.getInventoryInfo(ctx).size());
	}

	@Test
	public void tooFewHeartsIsRefusedAsLowHeart() {
		int usn = login("poor");
		ApiResult r = ServerApi.setBuyRemoveAdItem(ctx, 2, "ADD", 0, 1, "N");
		assertFalse(r.IsOk);
		assertEquals("LOW_HEART", r.Code);
		// The refused purchase added nothing to the inventory.
		assertEquals(0, ServerApi.getMyItemList(ctx, "HAVE", usn, 0).size());
	}

	@Test
	public void noticesOfTheMenu() {
		login("reader");
		ArrayList<NoticeItem> list = ServerApi.getNoticeList(ctx, "NOTICE", 0, 0);
		// One notice, titled Welcome, with a positive registration time.
		assertEquals(1, list.size());
		assertEquals("Welcome", list.get(0).subject);
		assertTrue(list.get(0).regDate > 0);
	}
}
