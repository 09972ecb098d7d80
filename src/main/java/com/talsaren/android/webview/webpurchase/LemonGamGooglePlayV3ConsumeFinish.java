/*
 * Builds an array of alternating keys and values that pairs the purchase's raw JSON and signature
 * with the login and game identifiers held as statics on TalsaRen, then posts it as a deliver
 * request. The reply callback passes on only the code and message, then closes the Google Play
 * spinner if one is showing.
 */
package com.talsaren.android.webview.webpurchase;

import android.content.Context;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.googleinapp.util.Purchase;

import org.json.JSONObject;

/**
 * Sends a consumed Google Play purchase to the SDK server for delivery and reports the server's
 * answer to the purchase listener.
 */
public class LemonGamGooglePlayV3ConsumeFinish {

	public static void talsaRenGooglePlayV3ConsumeFinish(Context ctx, String serverId, Purchase purchase, String ext,
			String amount, String currency) {
		// Every key is followed directly by its value; keep that pairing when adding a field.
		TalsaRen.post(ctx, "deliver", new String[] { "order_id", purchase.getOrderId(), "purchase_data",
				purchase.getOriginalJson(), "signature", purchase.getSignature(), "user_id", TalsaRen.LOGIN_AUTH_USERID,
				"token", TalsaRen.LOGIN_AUTH_TOKEN, "game_id", TalsaRen.GAME_ID, "union_id", TalsaRen.UNION_ID,
				"union_sub_id", TalsaRen.UNION_SUB_ID, "server_id", serverId, "ext", ext, "amount", amount,
				"currency", currency }, new TalsaRen.IServerReply() {
			@Override
			public void onReply(int code, String msg, JSONObject data) {
				// PURCHASE_LISTENER is called without a null check, so it must be set before a
				// purchase reaches delivery. The reply's data object is not used.
				TalsaRen.PURCHASE_LISTENER.onComplete(code, msg);
				if (TalsaRen.mSpinner_googleplay != null) {
					TalsaRen.mSpinner_googleplay.dismiss();
				}
			}
		});
	}
}
