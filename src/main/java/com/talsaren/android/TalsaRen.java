/*
 * Static front of the SDK. init saves the game and union ids, opens the database and fetches the
 * server configuration; on success it stores the Google Play key and product list, then starts the
 * purchase setup and the logo video activity. All account calls go through account and post, which
 * send a form on a background thread and parse a JSON reply made of code, msg and data. All state
 * is static, so every activity shares one login, one floating button, one billing helper and one
 * database until lemonSDKonDestory releases them.
 */
package com.talsaren.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sqlite.TalsaRenDBHelper;
import com.talsaren.android.adstrack.TalsaRenAdstrack;
import com.talsaren.android.adstrack.TalsaRenUnionConfig;
import com.talsaren.android.googleinapp.util.IabHelper;
import com.talsaren.android.googleinapp.util.IabResult;
import com.talsaren.android.googleinapp.util.Inventory;
import com.talsaren.android.googleinapp.util.Purchase;
import com.talsaren.android.googleinapp.util.SkuDetails;
import com.talsaren.android.initgooglepurchase.TalsaRenInitStartup;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLanguageUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenToastUtil;
import com.talsaren.android.vedio.TalsaRenVideoViewActivity;
import com.talsaren.android.webview.webpurchase.TalsaRenWebPurchaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The TalsaRen SDK: init, accounts, the login screen, the floating button and Google Play
 * purchases. Every account call asks the SDK server, whose address is the manifest meta-data
 * TALSAREN_SERVER, off the main thread; listeners are called on the main thread.
 */
public class TalsaRen {

	private static final String TAG = "TalsaRen";

	public interface IInitCallbackListener {
		void onComplete(int code, String message);
	}

	public interface ILemonLoginCenterListener {
		void onComplete(String type, int code, String msg, String data);
	}

	public interface ILoginListener {
		void onComplete(int code, String message, String data);
	}

	public interface IBindAccountListener {
		void onComplete(int code, String message, String data);
	}

	public interface IChangePwdListener {
		void onComplete(int code, String message);
	}

	public interface IPurchaseListener {
		void onComplete(int code, String message);
	}

	public interface ILemonFloatViewListener {
		void oncomplete(int code, String message);
	}

	/** An SDK server answer: its code (0 is success), message and data. */
	public interface IServerReply {
		void onReply(int code, String msg, JSONObject data);
	}

	public static String GAME_ID;
	public static String UNION_ID;
	public static String UNION_SUB_ID;
	public static String LOGIN_AUTH_USERID;
	public static String LOGIN_AUTH_TOKEN;
	/**
	 * Filled by init with entry 6 of TalsaRenLanguageUtil for the chosen language.
	 */
	public static String NOTICE_LANAGE_6;
	public static String LANGUAGE;
	/**
	 * Created by the first init and set back to null by lemonSDKonDestory; TalsaRenDBHelper's
	 * static lookup reads it.
	 */
	public static TalsaRenDBHelper db;

	public static IabHelper mHelper;
	public static boolean LMGoogleV3StartUp = false;
	public static ProgressDialog mSpinner_googleplay;
	/**
	 * Maps SKU to its details and is filled by the 113 handler; within this class, entries are
	 * only added or overwritten, never removed.
	 */
	public static HashMap<String, SkuDetails> LMGoogleSkuDetailsMap = new HashMap<String, SkuDetails>();
	/**
	 * Set by webPurchase, so a second web recharge replaces the listener of the first.
	 */
	public static IPurchaseListener PURCHASE_LISTENER;
	public static TalsaRen instaceManage = new TalsaRen();
	/** The game's Google Play products, from the SDK server's configuration. */
	private static List<String> sProducts = new ArrayList<String>();
	private static Button sFlowView;

	/** 113: load the SKU details of the game's products into LMGoogleSkuDetailsMap. */
	public static Handler TalsaRenHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Any other message, or one that arrives before the billing helper exists, is dropped.
			if (msg.what != 113 || mHelper == null) {
				return;
			}
			// true asks for SKU details, not only owned purchases, for every product in sProducts.
			mHelper.queryInventoryAsync(true, sProducts, new IabHelper.QueryInventoryFinishedListener() {
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inv) {
					TalsaRenLogUtil.i(TAG, "SKU details loaded: " + result);
					// On failure the map keeps whatever it already held, and products the store
					// has no details for are skipped.
					if (result.isSuccess()) {
						for (String sku : sProducts) {
							if (inv.hasDetails(sku)) {
								LMGoogleSkuDetailsMap.put(sku, inv.getSkuDetails(sku));
							}
						}
					}
				}
			});
		}
	};

	public static void init(final Context ctx, String language, String gameId, String version, String unionId,
			String unionSubId, String sdkName, final boolean screenOrientationVertical,
			final IInitCallbackListener listener) {
		GAME_ID = gameId;
		UNION_ID = unionId;
		UNION_SUB_ID = unionSubId;
		LANGUAGE = language;
		TalsaRenLanguageUtil.init();
		NOTICE_LANAGE_6 = TalsaRenLanguageUtil.getString(ctx, language, 6);
		// The database helper survives repeated init calls and is rebuilt only after destroy has
		// cleared it.
		if (db == null) {
			db = new TalsaRenDBHelper(ctx);
		}
		post(ctx, "config", new String[] { "game_id", gameId, "version", version, "union_id", unionId,
				"union_sub_id", unionSubId, "sdk", sdkName }, new IServerReply() {
			@Override
			public void onReply(int code, String msg, JSONObject data) {
				// A server or network failure reaches the listener with its code and message
				// before any configuration is stored or any activity is started.
				if (code != 0) {
					listener.onComplete(code, msg);
					return;
				}
				// The Google Play key is both kept in TalsaRenAdstrack and saved as number1 of the
				// row for the segment and the Google Play channel, replacing the earlier value.
				TalsaRenAdstrack.google_play_key = data.optString("google_play_key");
				db.save_unionConfig(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.googleplay_channel,
						TalsaRenAdstrack.google_play_key);
				// A fresh list replaces the old one instead of being appended to, so a second init
				// does not duplicate products; a missing products array leaves the list empty.
				sProducts = new ArrayList<String>();
				JSONArray products = data.optJSONArray("products");
				for (int i = 0; products != null && i < products.length(); i++) {
					sProducts.add(products.optString(i));
				}
				// Purchase setup runs before the logo activity starts, and the listener hears of
				// success only after both have been started.
				TalsaRenInitStartup.LemonGameinitStartUp(ctx);
				Intent logo = new Intent(ctx, TalsaRenVideoViewActivity.class);
				logo.putExtra(TalsaRenVideoViewActivity.KEY_SCREEN_ORIENTATION, screenOrientationVertical);
				ctx.startActivity(logo);
				listener.onComplete(0, msg);
			}
		});
	}

	public static void login(Context ctx, String name, String pass, ILoginListener l) {
		account(ctx, "login", new String[] { "name", name, "pass", pass }, l);
	}

	public static void regist(Context ctx, String name, String pass, ILoginListener l) {
		account(ctx, "regist", new String[] { "name", name, "pass", pass }, l);
	}

	/** Guest account of a device id. */
	public static void autoRegist(Context ctx, String uuid, ILoginListener l) {
		account(ctx, "autoregist", new String[] { "uuid", uuid }, l);
	}

	/** Binds the guest account of uuid to a name and password. */
	public static void bind(Context ctx, String name, String pass, String uuid, final IBindAccountListener l) {
		// Wrapped in an ILoginListener so that bind shares account's handling, which also stores
		// the user id and sign on success.
		account(ctx, "bind", new String[] { "name", name, "pass", pass, "uuid", uuid }, new ILoginListener() {
			@Override
			public void onComplete(int code, String message, String data) {
				l.onComplete(code, message, data);
			}
		});
	}

	public static void changePwd(Context ctx, String name, String newPass, String oldPass, final IChangePwdListener l) {
		post(ctx, "changepwd", new String[] { "name", name, "new_pass", newPass, "old_pass", oldPass },
				new IServerReply() {
					@Override
					public void onReply(int code, String msg, JSONObject data) {
						l.onComplete(code, msg);
					}
				});
	}

	/** Asks the server for an account; a success keeps its user id and sign for purchases. */
	private static void account(Context ctx, String path, String[] params, final ILoginListener l) {
		post(ctx, path, params, new IServerReply() {
			@Override
			public void onReply(int code, String msg, JSONObject data) {
				// Only code 0 updates the login fields; a failure leaves the previous login's id
				// and sign in place.
				if (code == 0) {
					LOGIN_AUTH_USERID = data.optString("user_id");
					LOGIN_AUTH_TOKEN = data.optString("sign");
				}
				// data is passed on as JSON text, or as null when the reply had no data object or
				// the request failed.
				l.onComplete(code, msg, data == null ? null : data.toString());
			}
		});
	}

	/** The SDK's login screen: account and password, log in or register. */
	public static void lemonLoginCenter(final Context ctx, final ILemonLoginCenterListener l) {
		// Built in code without a layout file: a name field, a password field, and log in and
		// register buttons stacked vertically.
		final Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout content = new LinearLayout(ctx);
		content.setOrientation(LinearLayout.VERTICAL);
		final EditText name = new EditText(ctx);
		name.setHint("Account");
		final EditText pass = new EditText(ctx);
		pass.setHint("Password");
		pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button login = new Button(ctx);
		login.setText("Log in");
		Button regist = new Button(ctx);
		regist.setText("Register");
		content.addView(name);
		content.addView(pass);
		content.addView(login);
		content.addView(regist);
		dialog.setContentView(content);

		// One loop wires both buttons: index 0 gets login and index 1 regist, and each click
		// listener captures its own type so the reply names which action ran.
		final String[] types = { "login", "regist" };
		for (int i = 0; i < types.length; i++) {
			final String type = types[i];
			(i == 0 ? login : regist).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ILoginListener done = new ILoginListener() {
						@Override
						public void onComplete(int code, String message, String data) {
							// The dialog closes only on success and otherwise stays open for
							// another try; the listener hears both outcomes.
							if (code == 0) {
								dialog.dismiss();
							}
							l.onComplete(type, code, message, data);
						}
					};
					// The field text is read at click time, so edits made after a failed attempt
					// are used on the next click.
					String n = name.getText().toString();
					String p = pass.getText().toString();
					if ("login".equals(type)) {
						login(ctx, n, p, done);
					} else {
						regist(ctx, n, p, done);
					}
				}
			});
		}
		dialog.show();
	}

	/** Shows the SDK's floating button over the game's activity. */
	public static void createFlowView(Context ctx, String serverId, ILemonFloatViewListener l) {
		// The button is created once and reused; a later call only re-attaches it and reports
		// again.
		if (sFlowView == null) {
			sFlowView = new Button(ctx);
			sFlowView.setText("SDK");
		}
		showFlowView(ctx);
		// The listener gets code 0 and the server id back at once, with no server call.
		l.oncomplete(0, serverId);
	}

	private static void showFlowView(Context ctx) {
		// A view can have only one parent, so the button is detached first; addContentView then
		// lays it over the activity's content at the top left. ctx must be an Activity, or the
		// cast fails.
		ViewGroup parent = (ViewGroup) sFlowView.getParent();
		if (parent != null) {
			parent.removeView(sFlowView);
		}
		((Activity) ctx).addContentView(sFlowView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
	}

	public static void removeFlowView(Context ctx) {
		if (sFlowView != null && sFlowView.getParent() != null) {
			((ViewGroup) sFlowView.getParent()).removeView(sFlowView);
		}
		// Dropping the reference makes the next createFlowView build a new button.
		sFlowView = null;
	}

	public static void lemonSDKonResume(Context ctx) {
		// Re-attaches the button to the resumed activity only if one was created and has not been
		// removed.
		if (sFlowView != null) {
			showFlowView(ctx);
		}
	}

	/** Releases what the SDK holds: the billing helper, the spinner and the database. */
	public static void lemonSDKonDestory(Context ctx) {
		// mHelper is disposed and cleared, so the 113 handler ignores any later message.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		LMGoogleV3StartUp = false;
		if (mSpinner_googleplay != null) {
			mSpinner_googleplay.dismiss();
			mSpinner_googleplay = null;
		}
		// Closing and clearing db makes the next init create a fresh helper.
		if (db != null) {
			db.close();
			db = null;
		}
	}

	public static void ShowToast(Context ctx, String msg) {
		if (!TalsaRenToastUtil.isNUll(msg)) {
			TalsaRenToastUtil.ShowInfo(ctx, msg);
		}
	}

	/** Opens the SDK's recharge page for the order; the result goes to the listener. */
	public static void webPurchase(Context ctx, String orderId, String productName, String serverId,
			IPurchaseListener l) {
		// The listener is kept in a static field before the page starts, because this method
		// returns before any result exists.
		PURCHASE_LISTENER = l;
		Intent intent = new Intent(ctx, TalsaRenWebPurchaseActivity.class);
		intent.putExtra(TalsaRenWebPurchaseActivity.KEY_ORDER_ID, orderId);
		intent.putExtra(TalsaRenWebPurchaseActivity.KEY_PRODUCT_NAME, productName);
		intent.putExtra(TalsaRenWebPurchaseActivity.KEY_SERVER_ID, serverId);
		ctx.startActivity(intent);
	}

	/** The purchase flows send an empty developer payload. */
	public static boolean verifyDeveloperPayload(Purchase p) {
		return "".equals(p.getDeveloperPayload());
	}

	/** Records a purchase in the SDK's log. */
	public void TalsaRenPurchaseLogManage(Context ctx, String ext, String amount, String currency, String serverId,
			String sku, String packageName, String orderId, String token) {
		TalsaRenLogUtil.i(TAG, "purchase log: order=" + orderId + " sku=" + sku + " amount=" + amount
				+ " currency=" + currency + " server=" + serverId + " ext=" + ext + " package=" + packageName);
	}

	/** The SDK server's address, from the manifest. */
	public static String serverUrl(Context ctx) {
		try {
			// post appends the path to this value directly, so a value ending in /api/ followed by
			// the path login gives /api/login.
			return ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("TALSAREN_SERVER");
		} catch (PackageManager.NameNotFoundException e) {
			TalsaRenExceptionUtil.handle(e);
			// An empty base leaves post with only the path, which the URL constructor rejects; the
			// caller then gets code -1.
			return "";
		}
	}

	/** Posts params (name, value, ...) to the SDK server's path off the main thread. */
	public static void post(Context ctx, final String path, final String[] params, final IServerReply reply) {
		// The Handler is made here on the main looper so the reply is delivered on the main
		// thread, whichever thread calls post.
		final String url = serverUrl(ctx) + path;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				String msg;
				JSONObject data = null;
				try {
					StringBuilder form = new StringBuilder();
					// params alternates names and values; a null value is sent empty, so
					// {"name","a b","pass",null} gives name=a+b&pass=. An odd length throws and is
					// reported as code -1.
					for (int i = 0; i < params.length; i += 2) {
						form.append(i == 0 ? "" : "&").append(params[i]).append('=')
								.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						body.write(buf, 0, n);
					}
					in.close();
					JSONObject json = new JSONObject(body.toString("UTF-8"));
					// A reply without an integer code throws, and the whole call then counts as a
					// failure with code -1; msg and data are optional.
					code = json.getInt("code");
					msg = json.optString("msg");
					data = json.optJSONObject("data");
				} catch (Exception e) {
					// -1 marks any local failure, such as a malformed URL, I/O or JSON error, with
					// the exception text in msg and data left null.
					code = -1;
					msg = "Network error: " + e;
				}
				final int c = code;
				final String m = msg;
				final JSONObject d = data;
				// The reply is posted even on failure, so each caller hears back exactly once.
				main.post(new Runnable() {
					@Override
					public void run() {
						reply.onReply(c, m, d);
					}
				});
			}
		}).start();
	}
}
