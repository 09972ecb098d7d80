/*
 * Checks the Sdk_english account calls against the native callbacks they cause. Each test starts
 * the game, calls the SDK, then reads callbacks in order through nextNativeCall. That helper moves
 * a static cursor through the "libgame" log, and PurchaseTest uses it too. Arguments are split out
 * by position with args, so the assertions pin each callback's argument order.
 */
package weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garrivo.ron.RoN;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class SdkEnglishTest {
	private ActivityController<RoN_english> game;
	private Sdk_english sdk;
	/**
	 * A random name per instance keeps accounts from other tests or runs from causing "Account
	 * already exists".
	 */
	private final String name = "player" + UUID.randomUUID().toString().substring(0, 8);

	@Before
	public void startGame() throws Exception {
		game = Host.startGame();
		sdk = (Sdk_english) RoN.getJNISdkController();
		callsRead = 0;
	}

	@After
	public void closeGame() {
		game.pause().stop().destroy();
	}

	/**
	 * Index of the next unread "libgame" log line; reset whenever a game is started, since the log
	 * starts over per test.
	 */
	static int callsRead;

	/** The next native callback not read yet: its name and arguments as the libgame stand-in logged them. */
	static String nextNativeCall() throws InterruptedException {
		// Fails the test if no new callback arrives before waitFor times out.
		assertTrue(Host.waitFor(() -> ShadowLog.getLogsForTag("libgame").size() > callsRead));
		return ShadowLog.getLogsForTag("libgame").get(callsRead++).msg;
	}

	/** Arguments of a logged native call. */
	static String[] args(String call) {
		// Takes the text between the first '(' and the final character and splits it on ", ", so
		// "f(a, b)" gives [a, b]. An argument that itself contains ", " would be split too.
		return call.substring(call.indexOf('(') + 1, call.length() - 1).split(", ");
	}

	private String[] register() throws InterruptedException {
		sdk.registUser(name, "secret1");
		String call = nextNativeCall();
		assertTrue(call, call.startsWith("nativeRegistCallback("));
		return args(call);
	}

	@Test
	public void registUserAndLoginUserReachTheirCallbacks() throws Exception {
		String[] regist = register();
		// In the register callback, the name is at index 1, the password at 2, and "0" at 4.
		assertEquals(name, regist[1]);
		assertEquals("secret1", regist[2]);
		assertEquals("0", regist[4]);

		sdk.loginUser(name, "secret1");
		String[] login = args(nextNativeCall());
		// Login returns the same id as registration with the same name and password, but its
		// fourth argument differs from registration's.
		assertEquals(List.of(regist[0], name, "secret1"), List.of(login[0], login[1], login[2]));
		assertFalse(regist[3].equals(login[3]));

		sdk.registUser(name, "other");
		// Registering the same name again is refused with a message callback, whatever the
		// password.
		assertEquals("nativeMessageCallback(Account already exists)", nextNativeCall());
	}

	@Test
	public void doLoginThroughTheLoginScreen() throws Exception {
		String[] regist = register();
		sdk.doLogin();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The login screen holds the name field, the password field and the submit view at indexes
		// 0, 1 and 2.
		LinearLayout screen = (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) screen.getChildAt(0)).setText(name);
		((EditText) screen.getChildAt(1)).setText("wrong");
		screen.getChildAt(2).performClick();
		assertEquals("nativeMessageCallback(Wrong account or password)", nextNativeCall());
		// A failed login leaves the dialog open for another try.
		assertTrue(dialog.isShowing());

		((EditText) screen.getChildAt(1)).setText("secret1");
		screen.getChildAt(2).performClick();
		String[] ok = args(nextNativeCall());
		// This callback orders its arguments differently from loginUser's: the name is at index 2
		// and "0" at 3.
		assertEquals(regist[0], ok[0]);
		assertEquals(name, ok[2]);
		assertEquals("0", ok[3]);
		assertFalse(dialog.isShowing());

		sdk.switchAccount();
		// switchAccount opens a new login dialog rather than reusing the old one.
		assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void guestLoginKeepsOneAccountPerDeviceUntilBound() throws Exception {
		String device = UUID.randomUUID().toString();
		sdk.guestLogin(device);
		String first = nextNativeCall();
		// A first guest login ends its callback with 1.
		assertTrue(first, first.startsWith("nativeGuestLoginCallback(") && first.endsWith(", 1)"));
		sdk.guestLoginSecond(device);
		String second = nextNativeCall();
		// A second guest login on the same device repeats the first two arguments of the first.
		assertTrue(second.startsWith("nativeGuestSecondCallback(" + args(first)[0] + ", " + args(first)[1] + ", "));

		sdk.bindUser(name, "secret1", device);
		String[] bound = args(nextNativeCall());
		// Binding keeps the guest's id, so the guest account becomes the named one.
		assertEquals(List.of(args(first)[0], name, "secret1", "0"),
				List.of(bound[0], bound[1], bound[2], bound[4]));
		// Once a device's guest account is bound, a second bind finds no guest account to bind.
		sdk.bindUser(name + "x", "secret1", device);
		assertEquals("nativeMessageCallback(No guest account to bind for this device)", nextNativeCall());
	}

	@Test
	public void changeUserChangesThePassword() throws Exception {
		register();
		sdk.changeUser(name, "wrong", "secret2");
		assertEquals("nativeMessageCallback(Wrong account or password)", nextNativeCall());
		sdk.changeUser(name, "secret1", "secret2");
		// On success, the change callback carries the name and the new password, which then works
		// for login.
		assertEquals("nativeChangeCallback(" + name + ", secret2)", nextNativeCall());
		sdk.loginUser(name, "secret2");
		assertTrue(nextNativeCall().startsWith("nativeLoginCallback("));
	}

	@Test
	public void floatingButtonShowsUntilDestroy() throws Exception {
		// Sending a server id puts an "SDK" button on the game's window.
		sdk.sendGameServiceIdToMogoo("s1");
		Button button = findButton(game.get().getWindow().getDecorView(), "SDK");
		assertTrue(button != null && button.isShown());
		game.pause().resume();
		assertTrue(button.isShown());
		sdk.destroy();
		assertNull(button.getParent());
	}

	/**
	 * Searches depth first from view and returns the first Button whose text equals text, or null.
	 */
	private static Button findButton(View view, String text) {
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = findButton(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void failedInitIsTriedAgainFiveSecondsLater() throws Exception {
		Bundle meta = shadowOf(game.get().getPackageManager()).getInternalMutablePackageInfo("com.garrivo.ron").applicationInfo.metaData;
		String server = meta.getString("TALSAREN_SERVER");
		// Nothing listens on port 1 of the loopback address, so init fails at once and logs under
		// "En--InitSDK".
		meta.putString("TALSAREN_SERVER", "http://127.0.0.1:1/");
		try {
			sdk.initSDK();
			assertTrue(Host.waitFor(() -> initFailures() == 1));
			// Idling without moving the clock runs only work that is already due, so no retry
			// happens yet.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, initFailures());
			// Moving the clock five seconds forward lets the scheduled retry run, which fails a
			// second time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertTrue(Host.waitFor(() -> initFailures() == 2));
		} finally {
			// Restores the server in the shared metadata even if an assertion failed.
			meta.putString("TALSAREN_SERVER", server);
		}
	}

	private static int initFailures() {
		return ShadowLog.getLogsForTag("En--InitSDK").size();
	}

	@Test
	public void fixedAnswersOfTheChannel() {
		// These channel answers are fixed values and take no input.
		assertEquals(125, sdk.getPlatformID());
		assertTrue(sdk.toOfficeUser());
		assertFalse(sdk.isUMengUpdate());
	}
}
