package com.garrivo.ron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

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
		CrashHandler.onNativeCrashed(logServer.url("/log"), "u42", "r7", "Hero", "s3");

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(CrashHandler.class.getName(), started.getComponent().getClassName());
		CrashHandler handler = Robolectric.buildActivity(CrashHandler.class, started).create().get();
		assertTrue(Host.waitFor(() -> !logServer.bodies.isEmpty() && handler.isFinishing()));
		String body = logServer.bodies.get(0);
		for (String field : new String[] { "platformid=english", "&version=1.0", "&os_version=", "&device=", "&uuid=",
				"&time=", "&userid=u42&roleid=r7&rolename=Hero&areaid=s3&logtype=0&log=" }) {
			assertTrue(field, body.contains(field));
		}
		assertTrue(body.contains("jni error"));
	}

	@Test
	public void uncaughtExceptionReportsItsStackTrace() throws Exception {
		game = Host.startGame();
		CrashHandler.log_path = logServer.url("/log");
		new UncaughtExceptionHandler(game.get()).uncaughtException(Thread.currentThread(),
				new IllegalStateException("boom"));

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BugReportActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getStringExtra(BugReportActivity.exceptionMsg).startsWith("java.lang.IllegalStateException: boom"));
		BugReportActivity report = Robolectric.buildActivity(BugReportActivity.class, started).create().get();
		assertEquals(1, logServer.bodies.size());
		assertTrue(logServer.bodies.get(0).contains("&logtype=0&log=java.lang.IllegalStateException: boom"));
		assertTrue(report.isFinishing());

		logServer.stop();
		assertTrue(Robolectric.buildActivity(BugReportActivity.class, started).create().get().isFinishing());
	}
}
