package com.vellario.android.famy.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
}
