/*
 * Drives the RoN_english activity under Robolectric through Host.startGame and checks what the
 * shell does at start, on back presses, on pause and resume, on teardown and on the system
 * shutdown broadcast. Results are read from toasts, dialogs, started intents, log tags and static
 * fields on RoN and TalsaRen. Calls into the native half show up as log lines under the "libgame"
 * tag, which nativeCalls returns in order. Each test keeps its controller in game so closeGame can
 * tear it down afterwards.
 */
package com.garrivo.ron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.vedio.TalsaRenVideoViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

import stubs.Host;
import weldavel.RoN_english;
import weldavel.Sdk_english;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
	/**
	 * Stays null until a test builds the activity, which closeGame checks before tearing down.
	 */
	private ActivityController<RoN_english> game;

	@After
	public void closeGame() {
		// A null RoN.actInstance means the test already destroyed the activity itself, as
		// teardownReachesTheNativeHalf shows, so the lifecycle is not run a second time.
		if (game != null && RoN.actInstance != null) {
			game.pause().stop().destroy();
		}
	}

	/**
	 * Messages of every "libgame" log line so far, oldest first, so the last entries are the
	 * latest native calls.
	 */
	static List<String> nativeCalls() {
		return ShadowLog.getLogsForTag("libgame").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void startInitsTheChannelSdkAndWarnsWithoutNetwork() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// buildActivity only constructs the activity, so its system services can be changed here
		// before any startup code runs.
		game = Robolectric.buildActivity(RoN_english.class);
		for (NetworkInfo network : ((ConnectivityManager) game.get().getSystemService(Context.CONNECTIVITY_SERVICE))
				.getAllNetworkInfo()) {
			// Every network is marked disconnected before start, so the start-up network check
			// finds none and shows the net_wrong dialog.
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		// This overload of startGame takes the controller built above, so the network changes are
		// in place when the lifecycle runs.
		Host.startGame(game);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.net_wrong), shadowOf(dialog).getTitle());
		assertEquals(app.getString(R.string.net_connect), shadowOf(dialog).getMessage());
		assertEquals("3001", TalsaRen.UNION_ID);
		assertEquals(Host.store.publicKey(), com.talsaren.android.adstrack.TalsaRenAdstrack.google_play_key);
		assertTrue(TalsaRen.LMGoogleV3StartUp);
		// The first activity started during start-up is the logo clip.
		Intent logo = shadowOf(app).getNextStartedActivity();
		assertEquals(TalsaRenVideoViewActivity.class.getName(), logo.getComponent().getClassName());
		// The orientation extra is false, which SdkPartsTest shows gives a landscape clip.
		assertFalse(logo.getBooleanExtra(TalsaRenVideoViewActivity.KEY_SCREEN_ORIENTATION, true));
	}

	@Test
	public void backShowsTheExitTipUnlessPressedAgainWithinTwoSeconds() throws Exception {
		game = Host.startGame();
		RoN_english activity = game.get();
		String tip = activity.getString(R.string.app_exit_time_tips);

		activity.onBackPressed();
		assertEquals(tip, ShadowToast.getTextOfLatestToast());
		// Waits past the two-second window, so the next back press counts as a first press again:
		// it shows a second tip toast and does not finish the activity.
		Thread.sleep(2100);
		// Sends the key through keyHandler rather than onBackPressed, so both entry points are
		// covered.
		activity.keyHandler(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pauseAndResumeReachUmeng() throws Exception {
		game = Host.startGame();
		game.pause().resume();
		List<String> umeng = ShadowLog.getLogsForTag("MobclickAgent").stream().map(l -> l.msg)
				.collect(Collectors.toList());
		String name = RoN_english.class.getName();
		// Start-up gives the first onResume. The test's own pause and resume give the other two
		// entries, in this order.
		assertEquals(List.of("onResume " + name, "onPause " + name, "onResume " + name), umeng);
	}

	@Test
	public void theCppHalfReachesTheControllersAndThePlatform() throws Exception {
		game = Host.startGame();
		assertSame(game.get(), RoN.getJavaActivity());
		assertTrue(RoN.getJNISdkController() instanceof Sdk_english);
		assertNotNull(RoN.getJNIWebViewController());
		assertNotNull(RoN.getJNINetCheckController());
		assertEquals("english", RoN.getPlatformDesc());

		// The package metadata is edited in place, so getPlatformDesc sees the change on its next
		// call.
		Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.garrivo.ron").applicationInfo.metaData;
		// With GAME_CHANNEL removed, the description falls back to UMENG_CHANNEL: "english"
		// before, "umeng_th" after.
		meta.remove("GAME_CHANNEL");
		meta.putString("UMENG_CHANNEL", "umeng_th");
		assertEquals("umeng_th", RoN.getPlatformDesc());
	}

	@Test
	public void teardownReachesTheNativeHalf() throws Exception {
		game = Host.startGame();
		game.pause().stop().destroy();
		List<String> calls = nativeCalls();
		// Only the last two native calls are checked, in this order, because start-up logged
		// earlier ones.
		assertEquals(List.of("appDestory()", "nativeOnShutDown()"), calls.subList(calls.size() - 2, calls.size()));
		assertNull(RoN.actInstance);
		assertNull(TalsaRen.mHelper);
	}

	@Test
	public void shutdownBroadcastReachesTheRunningGame() throws Exception {
		game = Host.startGame();
		// The foreground and shutdown flags are private, so ReflectionHelpers reads them.
		assertTrue(ReflectionHelpers.<Boolean>getField(game.get(), "mIsAppForeground"));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		// The broadcast is only delivered once the main looper runs its queued work.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ReflectionHelpers.<Boolean>getField(game.get(), "mIsAppForeground"));
		assertTrue(ReflectionHelpers.<Boolean>getField(game.get(), "mbShutDown"));
	}
}
