/*
 * Combines the caller's payment fields with the purchase's order id, SKU and purchase time into
 * one JSON object and writes it as a single info log line. A JSONException is logged through the
 * exception helper and never reaches the caller.
 */
package com.talsaren.android.googleinapp.paymark;

import com.talsaren.android.googleinapp.util.Purchase;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment record of a Google Play purchase, written to the SDK's log.
 */
public class TalsaRenPurchasePayMark {

	private static final String TAG = "TalsaRenPurchasePayMark";

	public static void talsarenPurchasePayMark(String ext, String amount, String currency, String serverId,
			Purchase purchase) {
		try {
			JSONObject mark = new JSONObject();
			// A null ext, amount, currency or server id leaves that key out, because org.json's
			// put removes a key that is given null.
			mark.put("ext", ext);
			mark.put("amount", amount);
			mark.put("currency", currency);
			mark.put("server_id", serverId);
			// The catch covers only JSONException, so a null purchase throws NullPointerException
			// to the caller here.
			mark.put("order_id", purchase.getOrderId());
			mark.put("sku", purchase.getSku());
			mark.put("purchase_time", purchase.getPurchaseTime());
			TalsaRenLogUtil.i(TAG, mark.toString());
		} catch (JSONException e) {
			TalsaRenExceptionUtil.handle(e);
		}
	}
}
