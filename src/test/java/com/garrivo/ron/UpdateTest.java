/*
 * Checks the update flow by serving a version JSON from a LocalServer and calling
 * RoN.checkVersion. The check runs off the main thread, so results are polled with Host.waitFor. A
 * newer version code leads to an update dialog, a progress dialog, a download and an install
 * intent. The same version gives a toast, and an unreachable server gives nothing.
 */
package com.garrivo.ron;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.Host;
import stubs.LocalServer;
import weldavel.RoN_english;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private final LocalServer updateServer;
	private ActivityController<RoN_english> game;

	/**
	 * JUnit creates a new instance for each test, so each test gets its own server.
	 */
	public UpdateTest() throws Exception {
		updateServer = new LocalServer();
	}

	@After
	public void close() {
		updateServer.stop();
		// Both tests set game before anything can fail, so it is never null here.
		game.pause().stop().destroy();
	}

	/**
	 * Builds a body such as {"version_code": 2, "url": "<server>/ron.apk"}. The second test uses 1
	 * as the running version, so 2 counts as newer.
	 */
	private void serveVersion(int versionCode) {
		updateServer.serve("/version", ("{\"version_code\": " + versionCode + ", \"url\": \""
				+ updateServer.url("/ron.apk") + "\"}").getBytes());
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		// Byte i holds i mod 256 over 20000 bytes, so a truncated or reordered download fails the
		// byte comparison at the end.
		byte[] apk = new byte[20000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		updateServer.serve("/ron.apk", apk);
		serveVersion(2);
		game = Host.startGame();
		Application app = RuntimeEnvironment.getApplication();
		// Drops activities started during start-up, such as the logo clip, so the next started
		// intent must be the installer.
		shadowOf(app).clearNextStartedActivities();

		RoN.checkVersion(updateServer.url("/version"));
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& app.getString(R.string.soft_update_title).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// The first query the server received must name the platform and the package.
		assertEquals("platform=english&package=com.garrivo.ron", updateServer.queries.get(0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the click handler run, so the progress dialog is the latest dialog when it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.soft_updating), shadowOf(progress).getTitle());

		assertTrue(Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file named by the install intent must hold exactly the bytes served.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertTrue(!progress.isShowing());
	}

	@Test
	public void sameVersionSaysSoAndAnUnreachableServerIsIgnored() throws Exception {
		serveVersion(1);
		game = Host.startGame();
		RoN.checkVersion(updateServer.url("/version"));
		assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() == 1));
		assertEquals(game.get().getString(R.string.soft_update_no), ShadowToast.getTextOfLatestToast());

		// With the server stopped, the second check cannot connect.
		updateServer.stop();
		RoN.checkVersion(updateServer.url("/version"));
		// A condition that is never true makes waitFor use its whole timeout, which gives the
		// failed check time to finish before the counts are read.
		Host.waitFor(() -> false);
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(game.get() == RoN.actInstance && !game.get().isFinishing());
	}
}
