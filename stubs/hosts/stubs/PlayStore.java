package stubs;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play's billing service, bound in its place by the run's or test's host part.
 * It holds its own catalogue and key pair and answers unpaid: its purchase screen comes back
 * cancelled unless a test's own call, payNext(), sets the purchase paid; the store then signs it.
 * Owned purchases stay until they are consumed.
 */
public class PlayStore extends IInAppBillingService.Stub {
	private final Context context;
	/** The game's key pair in Play, the same for every store of the process. */
	private static KeyPair keys;
	private final Map<String, JSONObject> catalogue = new LinkedHashMap<String, JSONObject>();
	/** Owned purchases by SKU: {purchase JSON, signature}. */
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private String pendingSku;
	private String pendingPayload;
	private boolean paid;
	private static int orders;

	public PlayStore(Context context) throws GeneralSecurityException {
		this.context = context;
		if (keys == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keys = generator.generateKeyPair();
		}
	}

	/** Adds a product: its price in micro-units and its currency. */
	public PlayStore sell(String sku, long priceMicros, String currency) throws JSONException {
		catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
				.put("price", String.format("%.2f %s", priceMicros / 1e6, currency)).put("price_amount_micros", priceMicros)
				.put("price_currency_code", currency).put("title", sku).put("description", sku));
		return this;
	}

	public List<String> skus() {
		return new ArrayList<String>(catalogue.keySet());
	}

	/** The store's public key, base64 of its X.509 form, as Play's console gives it to a game. */
	public String publicKey() {
		return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	/** A test's own call: the next purchase screen is paid. */
	public synchronized void payNext() {
		paid = true;
	}

	/** A test's own call: sku is owned, paid earlier with payload and not yet consumed. */
	public synchronized void own(String sku, String payload) throws Exception {
		owned.put(sku, signedPurchase(sku, payload));
	}

	/** What the purchase screen hands back: cancelled, or a signed purchase when paid. */
	public synchronized Instrumentation.ActivityResult screenResult() throws Exception {
		Intent data = new Intent();
		if (!paid || pendingSku == null) {
			data.putExtra("RESPONSE_CODE", 1);
			return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
		}
		paid = false;
		String[] purchase = signedPurchase(pendingSku, pendingPayload);
		owned.put(pendingSku, purchase);
		pendingSku = null;
		data.putExtra("RESPONSE_CODE", 0);
		data.putExtra("INAPP_PURCHASE_DATA", purchase[0]);
		data.putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
		return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
	}

	public synchronized boolean owns(String sku) {
		return owned.containsKey(sku);
	}

	private String[] signedPurchase(String sku, String payload) throws Exception {
		orders++;
		// Play's purchase tokens are long opaque strings; here the token is token-<sku>-<n>, with
		// n taken from the counter that every store in the process shares.
		String json = new JSONObject().put("orderId", "GPA.0000-" + orders).put("packageName", context.getPackageName())
				.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", payload).put("purchaseToken", "token-" + sku + "-" + orders).toString();
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(json.getBytes(StandardCharsets.UTF_8));
		return new String[] { json, Base64.getEncoder().encodeToString(signature.sign()) };
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Play also answers 0 for "subs" requests where subscriptions are supported; here only
		// apiVersion 3 with "inapp" gets 0, and everything else gets 3.
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (catalogue.containsKey(sku)) {
				details.add(catalogue.get(sku).toString());
			}
		}
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", 0);
		reply.putStringArrayList("DETAILS_LIST", details);
		return reply;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle reply = new Bundle();
		if (!catalogue.containsKey(sku)) {
			reply.putInt("RESPONSE_CODE", 4);
		} else if (owned.containsKey(sku)) {
			reply.putInt("RESPONSE_CODE", 7);
		} else {
			// Play treats "subs" purchases apart from in-app ones; here type and apiVersion are
			// ignored, so every request is handled as an in-app purchase.
			pendingSku = sku;
			pendingPayload = developerPayload;
			Intent screen = new Intent("stubs.PlayStore.BUY").putExtra("sku", sku);
			reply.putInt("RESPONSE_CODE", 0);
			reply.putParcelable("BUY_INTENT",
					PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		}
		return reply;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// Play pages a long list of purchases and returns INAPP_CONTINUATION_TOKEN when more
		// remain; here every owned purchase comes back in one reply, and continuationToken and
		// type are ignored.
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Map.Entry<String, String[]> e : owned.entrySet()) {
			skus.add(e.getKey());
			data.add(e.getValue()[0]);
			signatures.add(e.getValue()[1]);
		}
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", 0);
		reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return reply;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String[]> e : owned.entrySet()) {
			if (e.getValue()[0].contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
				owned.remove(e.getKey());
				return 0;
			}
		}
		return 8;
	}
}
