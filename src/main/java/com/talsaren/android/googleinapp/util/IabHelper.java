/*
 * Wraps Google Play's billing AIDL service. startSetup binds it and reports whether in-app billing
 * is supported; queryInventoryAsync, launchPurchaseFlow and consumeAsync then call through the
 * bound mService. Inventory queries and consumption run on new threads and post their results to
 * the main looper. The purchase flow instead returns through the host activity, which must forward
 * onActivityResult to handleActivityResult. A call made before the connection or after dispose
 * fails inside its try and reaches the listener as that method's error code.
 */
package com.talsaren.android.googleinapp.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's billing service (API 3) for in-app products: setup, inventory queries,
 * the purchase flow and consumption. Each purchase's signature is checked with the game's key.
 * Listeners are called on the main thread.
 */
public class IabHelper {
	/**
	 * Non-negative codes come from Play; the negative -100x codes are made only by this helper and
	 * so sit outside Play's range.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	/**
	 * startSetup also reports its own bind failures with this value, so a listener gets the same
	 * code whether Play or the binding failed.
	 */
	public static final int BILLING_UNAVAILABLE = 3;
	public static final String ITEM_TYPE_INAPP = "inapp";

	private static final String TAG = "IabHelper";
	/**
	 * Passed to every service call, including the setup check in startSetup.
	 */
	private static final int API_VERSION = 3;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Bound to the main looper when the helper is built, so results posted from worker threads
	 * reach listeners on the main thread whichever thread created the helper.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect or dispose.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * launchPurchaseFlow saves the request code and listener so that handleActivityResult claims
	 * only its own result. The listener is nulled once it has been used, so a repeated result with
	 * the same code is ignored.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context, which outlives any activity, so the service binding does
		// not hold on to an activity that may be destroyed.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	/** Binds Play's billing service and checks that it sells in-app products. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Stored so that dispose can later unbind this same connection.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A null proxy from asInterface is reported as unavailable billing.
				mService = IInAppBillingService.Stub.asInterface(service);
				if (mService == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
					return;
				}
				try {
					// Play's raw response code is passed through, so any non-zero code, not only
					// 3, ends setup as a failure.
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					listener.onIabSetupFinished(new IabResult(response,
							response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 not supported"));
				} catch (Exception e) {
					// Any exception from the check, not only RemoteException, maps to
					// IABHELPER_REMOTE_EXCEPTION.
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up."));
				}
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes the bind intent explicit, which bindService requires on newer
		// Android versions.
		intent.setPackage("com.android.vending");
		// When bind returns false the connection callbacks never run, so the listener is told
		// here. Otherwise the listener hears only from onServiceConnected.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/** Unbinds the service; the helper is not used after this. */
	public void dispose() {
		if (mServiceConn != null) {
			try {
				// Unbinding a connection that is not bound throws IllegalArgumentException. That
				// exception is only logged, so dispose still completes when setup never bound.
				mContext.unbindService(mServiceConn);
			} catch (IllegalArgumentException e) {
				logDebug("service was not bound: " + e);
			}
		}
		// Clearing these fields makes a second dispose a no-op and drops any pending purchase
		// listener, so a later activity result is not claimed.
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/** Owned purchases, and with querySkuDetails the details of those and of moreSkus, off the main thread. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// Each call gets its own thread, so overlapping queries fill separate Inventory objects
		// and post their results in whatever order they finish.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Inventory inv = new Inventory();
				IabResult result;
				try {
					result = queryInventory(inv, querySkuDetails, moreSkus);
				} catch (Exception e) {
					// Any failure, such as a null service or a malformed entry, becomes
					// IABHELPER_REMOTE_EXCEPTION. The listener still receives the inventory,
					// possibly partly filled.
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
				}
				// result is assigned in two branches, so it is copied into a final local that the
				// posted Runnable can capture.
				final IabResult finalResult = result;
				final Inventory finalInv = inv;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInv);
					}
				});
			}
		}).start();
	}

	private IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> moreSkus) throws Exception {
		// The continuation token is null, so this reads the first page the service returns.
		Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = owned.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return new IabResult(response, "Error refreshing inventory (querying owned items).");
		}
		ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		ArrayList<String> skus = new ArrayList<String>();
		// The data and signature lists are paired by index. One failed signature aborts the query
		// with IABHELPER_VERIFICATION_FAILED, and any purchases added before it stay in inv.
		for (int i = 0; i < dataList.size(); i++) {
			if (!verifyPurchase(dataList.get(i), signatureList.get(i))) {
				return new IabResult(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (verifying purchases).");
			}
			Purchase purchase = new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i));
			// The map is keyed by SKU, so a later purchase of the same SKU replaces the earlier
			// one.
			inv.mPurchaseMap.put(purchase.getSku(), purchase);
			skus.add(purchase.getSku());
		}
		// The detail query covers owned SKUs plus moreSkus without duplicates; for example, owned
		// [a] with moreSkus [a, b] queries [a, b].
		if (querySkuDetails) {
			if (moreSkus != null) {
				for (String sku : moreSkus) {
					if (!skus.contains(sku)) {
						skus.add(sku);
					}
				}
			}
			// An empty list skips the details call, so with nothing owned and no moreSkus the
			// query succeeds with an empty inventory.
			if (!skus.isEmpty()) {
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", skus);
				Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
				response = details.getInt("RESPONSE_CODE");
				if (response != BILLING_RESPONSE_RESULT_OK) {
					return new IabResult(response, "Error refreshing inventory (querying prices of items).");
				}
				// A SKU that Play returns no details for gets no entry, and hasDetails then
				// reports false for it.
				for (String json : details.getStringArrayList("DETAILS_LIST")) {
					SkuDetails d = new SkuDetails(json);
					inv.mSkuMap.put(d.getSku(), d);
				}
			}
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * Opens Play's purchase screen for sku; the result comes back through the activity's
	 * onActivityResult, which hands it to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		try {
			// extraData goes to Play as the developer payload and comes back in the purchase JSON,
			// where getDeveloperPayload reads it.
			Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buy.getInt("RESPONSE_CODE");
			// If Play refuses the buy intent, the listener is called synchronously with Play's
			// code and no flow state is stored.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// These are stored only after a valid buy intent, so results are ignored until a flow
			// has actually started. A new launch overwrites the listener of an earlier flow that
			// never got its result.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// Any exception, including a null service before setup, is reported as
			// IABHELPER_SEND_INTENT_FAILED with a null purchase.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent: " + e), null);
		}
	}

	/** Takes the purchase screen's result; false when the request code is not the purchase flow's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false tells the activity to handle the result itself, which also covers a
		// second delivery after the listener has been cleared.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any callback runs, so each launched flow produces at most one listener
		// call.
		mPurchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing RESPONSE_CODE extra counts as success, which leaves resultCode to decide the
		// outcome.
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// The signature is checked before the JSON is parsed, so only verified data ever
			// becomes a Purchase.
			if (purchaseData == null || !verifyPurchase(purchaseData, signature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
				return true;
			}
			try {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
						new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
			} catch (Exception e) {
				// JSON that verifies but does not parse is reported as IABHELPER_BAD_RESPONSE
				// rather than as a verification failure.
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchashing item."), null);
		}
		return true;
	}

	/** Consumes an owned purchase off the main thread, so that it can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// As with the inventory query, each call runs on its own thread and posts to the main
		// looper, and the listener gets the same purchase back with the result.
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					// The purchase is consumed by its token; if the JSON has no purchaseToken,
					// optString gives an empty string and that is what gets sent.
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku "
							+ purchase.getSku() : "Error consuming sku " + purchase.getSku());
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming: " + e);
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	/** RSA with SHA1 over the purchase JSON, checked with the game's public key. */
	private boolean verifyPurchase(String signedData, String signature) {
		try {
			// The key is decoded and rebuilt from mSignatureBase64 on every call, so a malformed
			// key makes every verification return false.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signed bytes are the exact UTF-8 JSON text Play returned, so that text must not
			// be re-serialized before it is checked.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			// Every failure here, whether a bad key, a bad signature encoding or a missing
			// algorithm, is logged and treated as unverified.
			Log.e(TAG, "Signature verification failed: " + e);
			return false;
		}
	}
}
