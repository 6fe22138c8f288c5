package com.vellario.android.famy.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.net.ServerSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.StandInServer;

/** ServerApi as the screens call it, against the stand-in server on a free local port. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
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
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
	}

	@After
	public void tearDown() {
		server.stop();
		data.delete();
	}

	@Test
	public void loginKeepsTheMemberInTheSession() {
		UserSession.RefreshSession(ctx, "LOGIN");
		int usn = UserSession.getUsn(ctx);
		assertTrue(usn > 0);
		assertEquals(usn, ctx.getSharedPreferences("mypref", Context.MODE_PRIVATE).getInt("MEMBER_USN", -1));
	}

	@Test
	public void serverSettingsReplaceTheDefaults() {
		ServerConfig.SERVER_SETTINGS = new ServerSettings();
		ServerApi.resetServerSettings(ctx);
		assertTrue(ServerConfig.SERVER_SETTINGS.IS_RESET);
	}

	@Test
	public void refusedReplyIsNotOk() {
		UserSession.RefreshSession(ctx, "LOGIN");
		ApiResult r = ServerApi.outService(ctx, 999999);
		assertFalse(r.IsOk);
	}

	@Test
	public void failedReplyIsNotOk() {
		server.stop();
		ApiResult r = ServerApi.outService(ctx, 1);
		assertFalse(r.IsOk);
	}
}
