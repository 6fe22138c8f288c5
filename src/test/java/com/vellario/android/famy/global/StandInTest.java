/*
 * Gives each test a fresh data path and its own server on a free port, with the app pointed at
 * that port. stopStandIn cancels any launcher work, stops the server and removes its file.
 * Subclasses reach the server, the file and the application context through the fields.
 */
package com.vellario.android.famy.global;

import android.content.Context;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import server.StandInServer;

/** A test against the stand-in server, started in-process on a free port with a data file, the app pointed at it. */
public abstract class StandInTest {
	StandInServer server;
	File data;
	Context ctx;

	@Before
	public void startStandIn() throws Exception {
		data = File.createTempFile("famy", ".json");
		// createTempFile only reserves a unique name; the file is removed so the server starts
		// from a path with nothing in it.
		data.delete();
		server = StandInServer.start(0, data.getPath());
		ServerConfig.setServer("http://127.0.0.1:" + server.port());
		ctx = RuntimeEnvironment.getApplication();
	}

	/** Logs a new device in as the test account: the stand-in is restarted on its data with the next serial at 10000001. */
	void loginTestAccount() throws Exception {
		server.stop();
		java.nio.file.Files.write(data.toPath(), new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(data.toPath()), "UTF-8"))
				.put("seq", 10000000).toString().getBytes("UTF-8"));
		// Port 0 picks a new free port on each start, so the app's server address has to be set
		// again.
		server = StandInServer.start(0, data.getPath());
		ServerConfig.setServer("http://127.0.0.1:" + server.port());
		MainActivityTest.login(ctx, "test-account");
	}

	@After
	public void stopStandIn() throws Exception {
		// A launcher screen's location tasks wait up to 10 s: cancelled, as the screen's own leaving does, so none ends in a later test.
		if (MainActivity.activityRef instanceof MainActivity) {
			java.lang.reflect.Method cancel = MainActivity.class.getDeclaredMethod("cancelTasks");
			cancel.setAccessible(true);
			cancel.invoke(MainActivity.activityRef);
		}
		server.stop();
		data.delete();
	}
}
