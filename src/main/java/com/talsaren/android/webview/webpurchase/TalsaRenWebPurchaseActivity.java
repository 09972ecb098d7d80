/*
 * Builds the pay page URL from the server base plus query parameters taken from the launching
 * intent and TalsaRen's login statics, then loads it in a full-screen WebView. The script
 * interface hops to the UI thread before starting the Google Play purchase with this activity and
 * the server id saved from the intent. Because that purchase starts on this activity, its result
 * arrives in onActivityResult, which offers it to the shared IabHelper first.
 */
package com.talsaren.android.webview.webpurchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLanguageUtil;

/**
 * The SDK's recharge page: a WebView on the SDK server's page for the order. The page's script
 * calls talsaren.googlePay(sku, ext), which starts the Google Play purchase.
 */
public class TalsaRenWebPurchaseActivity extends Activity {

	public static final String KEY_ORDER_ID = "order_id";
	public static final String KEY_PRODUCT_NAME = "product_name";
	public static final String KEY_SERVER_ID = "server_id";

	private String mServerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, which is called later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mServerId = intent.getStringExtra(KEY_SERVER_ID);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps navigation inside this WebView instead of handing links to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		// The page script sees this object as talsaren and can call only its @JavascriptInterface
		// methods.
		webView.addJavascriptInterface(new PayInterface(), "talsaren");
		setContentView(webView);
		// appendQueryParameter encodes each value, so an id containing & or = stays inside its own
		// parameter.
		webView.loadUrl(Uri.parse(TalsaRen.serverUrl(this) + "pay").buildUpon()
				.appendQueryParameter("order", intent.getStringExtra(KEY_ORDER_ID))
				.appendQueryParameter("product", intent.getStringExtra(KEY_PRODUCT_NAME))
				.appendQueryParameter("server", mServerId)
				.appendQueryParameter("game_id", TalsaRen.GAME_ID)
				.appendQueryParameter("user_id", TalsaRen.LOGIN_AUTH_USERID)
				.appendQueryParameter("token", TalsaRen.LOGIN_AUTH_TOKEN).build().toString());
	}

	/** The page's script side. */
	public class PayInterface {
		@JavascriptInterface
		public void googlePay(final String sku, final String ext) {
			// Interface methods are called on a WebView background thread, so the purchase is
			// posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TalsaRenWebviewGoogleInAppPurchasev3.googleInAppPurchasev3(TalsaRenWebPurchaseActivity.this, sku,
							mServerId, ext);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the helper is null or does not claim the request code, the result falls through to
		// the default handling.
		if (TalsaRen.mHelper == null || !TalsaRen.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation first. Only the positive button finishes the activity; the
		// negative one just closes the dialog.
		new AlertDialog.Builder(this).setMessage(TalsaRenLanguageUtil.getString(this, TalsaRen.LANGUAGE, 1))
				.setPositiveButton(TalsaRenLanguageUtil.getString(this, TalsaRen.LANGUAGE, 2),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
				.setNegativeButton(TalsaRenLanguageUtil.getString(this, TalsaRen.LANGUAGE, 3), null).show();
	}
}
