/*
 * Prints a walk-through of a session rather than asserting anything: start, guest login, one back
 * press, background and return, then close. After each step, report idles the main looper and
 * prints what is new since the last report: started activities, the latest showing dialog, toasts
 * and native calls.
 */
package weldavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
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
	/**
	 * Counts of native-call logs and toasts already printed, kept across reports so each report
	 * prints only new entries.
	 */
	private int logsShown;
	private int toastsShown;

	@Test
	public void play() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		say("starting " + RoN_english.class.getName());
		ActivityController<RoN_english> game = Host.startGame();
		report(app);

		say("player logs in as a guest");
		((Sdk_english) RoN_english.getJNISdkController()).guestLogin("device-0001");
		// The login result arrives on another thread as a "libgame" log, so the walk-through waits
		// for it before reporting.
		Host.waitFor(() -> !ShadowLog.getLogsForTag("libgame").isEmpty());
		report(app);

		say("player presses back once");
		game.get().onBackPressed();
		report(app);

		say("game goes to the background and comes back");
		game.pause().stop();
		// Returns through restart, start and resume, as after leaving the app and coming back.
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
		// Runs posted work first, so dialogs and toasts from the last step are in place.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		// getNextStartedActivity removes each intent it returns, so every started activity is
		// printed once.
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			System.out.println("activity started: " + started.getComponent().getClassName());
		}
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the most recent dialog is printed, and only while it is still showing.
		if (dialog != null && dialog.isShowing()) {
			if (dialog instanceof AlertDialog) {
				AlertDialog alert = (AlertDialog) dialog;
				System.out.println("dialog: " + shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage());
			} else {
				System.out.println("dialog: " + dialog.getClass().getSimpleName());
			}
		}
		java.util.List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsShown < toasts.size(); toastsShown++) {
			// Each new toast is counted, but the text printed is always that of the latest toast.
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("libgame");
		for (; logsShown < logs.size(); logsShown++) {
			System.out.println("native call: " + logs.get(logsShown).msg);
		}
	}
}
