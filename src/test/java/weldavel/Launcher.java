package weldavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.talsaren.android.TalsaRen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

/**
 * Starts the game as the device would, under Robolectric as the host: the stand-in servers, then
 * RoN_english through its lifecycle. Prints what a player would see and the native callbacks that
 * the game's C++ half received. Run: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	private int logsShown;

	@Test
	public void play() throws Exception {
		Host.start();
		Application app = RuntimeEnvironment.getApplication();
		say("starting " + RoN_english.class.getName());
		ActivityController<RoN_english> game = Robolectric.buildActivity(RoN_english.class).setup();
		Host.waitFor(() -> TalsaRen.LMGoogleV3StartUp);
		report(app);

		say("player logs in as a guest");
		game.get().getChannelSdk();
		((Sdk_english) RoN_english.getJNISdkController()).guestLogin("device-0001");
		Host.waitFor(() -> !ShadowLog.getLogsForTag("libgame").isEmpty());
		report(app);

		say("player presses back once");
		game.get().onBackPressed();
		report(app);

		say("game goes to the background and comes back");
		game.pause().stop();
		game.restart().start().resume();
		report(app);

		say("game is closed");
		game.pause().stop().destroy();
		report(app);
	}

	private void say(String what) {
		System.out.println("== " + what);
	}

	private void report(Application app) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			System.out.println("activity started: " + started.getComponent().getClassName());
		}
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			if (dialog instanceof AlertDialog) {
				AlertDialog alert = (AlertDialog) dialog;
				System.out.println("dialog: " + shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage());
			} else {
				System.out.println("dialog: " + dialog.getClass().getSimpleName());
			}
		}
		for (android.widget.Toast toast : shadowOf(app).getShownToasts()) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("libgame");
		for (; logsShown < logs.size(); logsShown++) {
			System.out.println("native call: " + logs.get(logsShown).msg);
		}
	}
}
