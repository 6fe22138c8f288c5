package com.vellario.android.famy.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.view.View;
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
import server.StandInServer;

/** HomeActivity started directly for a member of a family of two, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private StandInServer server;
	private File data;
	private Context ctx;
	private int[] family;
	private HomeActivity activity;

	@Before
	public void setUp() throws Exception {
		data = File.createTempFile("famy", ".json");
		data.delete();
		int port;
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		server = StandInServer.start(port, data.getPath());
		ServerConfig.setServer("http://127.0.0.1:" + port);
		ctx = RuntimeEnvironment.getApplication();
		family = MainActivityTest.prepareFamily(ctx);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		AppUtil.startupFinished = false;
		activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		MainActivityTest.awaitStartup();
		settle();
	}

	/** Runs the main looper until the screen's progress dialog (a location request) has closed. */
	private void settle() throws InterruptedException {
		for (int n = 0; n < 200 && activity.progressDialog != null && activity.progressDialog.isShowing(); n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		server.stop();
		data.delete();
	}

	@Test
	public void startupShowsTheFamily() {
		assertTrue(AppUtil.startupFinished);
		assertEquals(family[2], HomeActivity.groupSn);
		assertEquals(2, HomeActivity.memberAdapter.getCount());
		assertEquals(family[1], HomeActivity.selectedUsn);
		assertEquals("Home", ((TextView) activity.findViewById(R.id.text_group_name)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.icon_progress).getVisibility());
	}
}
