package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.talsaren.android.TalsaRen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import weldavel.RoN_english;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part of a run or test under Robolectric, which stands in for the device: it starts
 * the SDK server stand-in at the manifest's address, binds the Play store stand-in as Play's
 * billing service, runs the main looper while background work finishes, and plays the purchase
 * screen.
 */
public final class Host {
	public static PlayStore store;
	public static SdkServer sdkServer;

	/** Once per process the SDK server; for each new application a new device's store, bound. */
	public static void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		store = new PlayStore(app).sell("gem_pack_1", 4990000, "USD").sell("gem_pack_2", 35000000, "THB");
		if (sdkServer == null) {
			sdkServer = new SdkServer(Uri.parse(TalsaRen.serverUrl(app)).getPort(), store.publicKey(), store.skus());
		}
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		bind.setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", PlayStore.class.getName()), store);
	}

	/** Starts the game's launcher activity and waits until the SDK has loaded its products' details. */
	public static ActivityController<RoN_english> startGame() throws Exception {
		return startGame(Robolectric.buildActivity(RoN_english.class));
	}

	/** The same for a launcher activity built and prepared by the caller. */
	public static ActivityController<RoN_english> startGame(ActivityController<RoN_english> game) throws Exception {
		start();
		game.setup();
		waitFor(() -> ShadowLog.getLogsForTag("TalsaRen").stream().anyMatch(l -> l.msg.startsWith("SKU details loaded")));
		return game;
	}

	/** Runs the main looper until condition holds; false after 10 s. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	/**
	 * Plays the recharge page's button, as a browser would run the page's script (Robolectric's
	 * WebView runs none): fetches the page that the WebView loaded and calls the JavaScript
	 * interface with the arguments that the button's script gives.
	 */
	public static void pressPagesButton(WebView webView) throws Exception {
		String page = new String(new URL(shadowOf(webView).getLastLoadedUrl()).openStream().readAllBytes(),
				StandardCharsets.UTF_8);
		Matcher call = Pattern.compile("(\\w+)\\.(\\w+)\\('([^']*)', '([^']*)'\\)").matcher(page);
		if (!call.find()) {
			throw new IllegalStateException("no button script in " + page);
		}
		Object target = shadowOf(webView).getJavascriptInterface(call.group(1));
		target.getClass().getMethod(call.group(2), String.class, String.class).invoke(target, call.group(3), call.group(4));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the store's purchase screen answer to the activity that opened the screen. */
	public static void answerPurchaseScreen(Activity activity, Instrumentation.ActivityResult answer) {
		int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
		shadowOf(activity).callOnActivityResult(requestCode, answer.getResultCode(), answer.getResultData());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
