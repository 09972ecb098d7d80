/*
 * Robolectric tests that start the game through Host, trigger a crash path and read what the local
 * log server received. Each test checks which activity the crash starts, polls with Host.waitFor
 * until the report body has arrived and the activity has finished, then decodes the form body in
 * order. The @After method stops the server and tears down the game controller, so each test must
 * assign game before anything can fail.
 */
package com.garrivo.ron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.Host;
import stubs.LocalServer;
import weldavel.RoN_english;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	private final LocalServer logServer;
	private ActivityController<RoN_english> game;

	/**
	 * JUnit builds a new instance for each test method, so each test gets its own server.
	 */
	public CrashReportTest() throws Exception {
		logServer = new LocalServer();
	}

	@After
	public void close() {
		logServer.stop();
		game.pause().stop().destroy();
	}

	@Test
	public void nativeCrashPostsTheDeviceLogWithThePlayersIds() throws Exception {
		game = Host.startGame();
		Application app = RuntimeEnvironment.getApplication();
		// The role name contains & and +, so the later equality check shows the value was
		// form-encoded and decoded back intact.
		CrashHandler.onNativeCrashed(logServer.url("/log"), "u42", "r7", "Hero&Co+1", "s3");

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(CrashHandler.class.getName(), started.getComponent().getClassName());
		// getNextStartedActivity only records the start, so the intent is built into a real
		// activity here to run its create.
		CrashHandler handler = Robolectric.buildActivity(CrashHandler.class, started).create().get();
		// Both conditions are polled together, so this passes only once a body has arrived and the
		// handler has closed itself.
		assertTrue(Host.waitFor(() -> !logServer.bodies.isEmpty() && handler.isFinishing()));
		Map<String, String> fields = form(logServer.bodies.get(0));
		// Field order is asserted as well, and the LinkedHashMap in form preserves it.
		assertEquals(List.of("platformid", "version", "os_version", "device", "uuid", "time", "userid", "roleid",
				"rolename", "areaid", "logtype", "log"), new ArrayList<String>(fields.keySet()));
		// The device-dependent fields os_version, device, uuid and time are not compared; only the
		// fixed values and the player values are.
		assertEquals(List.of("english", "1.0", "u42", "r7", "Hero&Co+1", "s3", "0"),
				List.of(fields.get("platformid"), fields.get("version"), fields.get("userid"), fields.get("roleid"),
						fields.get("rolename"), fields.get("areaid"), fields.get("logtype")));
		assertTrue(fields.get("log").contains("jni error"));
	}

	/** A crash report's form body, its values decoded, in order. */
	private static Map<String, String> form(String body) throws Exception {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String field : body.split("&")) {
			// A limit of 2 splits only at the first '=', so the whole rest of the field stays in
			// the value.
			String[] pair = field.split("=", 2);
			fields.put(pair[0], URLDecoder.decode(pair[1], "UTF-8"));
		}
		return fields;
	}

	@Test
	public void uncaughtExceptionReportsItsStackTrace() throws Exception {
		game = Host.startGame();
		// Set directly because this path, unlike onNativeCrashed, is given no log URL.
		CrashHandler.log_path = logServer.url("/log");
		new UncaughtExceptionHandler(game.get()).uncaughtException(Thread.currentThread(),
				new IllegalStateException("boom"));

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BugReportActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getStringExtra(BugReportActivity.exceptionMsg).startsWith("java.lang.IllegalStateException: boom"));
		// With the server held, the report must still be open right after create, which shows that
		// sending does not block create.
		logServer.hold();
		BugReportActivity report = Robolectric.buildActivity(BugReportActivity.class, started).create().get();
		assertFalse("the report waits for the server off the main thread", report.isFinishing());
		logServer.release();
		assertTrue(Host.waitFor(report::isFinishing));
		assertEquals(1, logServer.bodies.size());
		assertTrue(form(logServer.bodies.get(0)).get("log").startsWith("java.lang.IllegalStateException: boom"));

		// With the server stopped the post fails, and the second report must still finish on its
		// own.
		logServer.stop();
		BugReportActivity unsent = Robolectric.buildActivity(BugReportActivity.class, started).create().get();
		assertTrue(Host.waitFor(unsent::isFinishing));
	}
}
