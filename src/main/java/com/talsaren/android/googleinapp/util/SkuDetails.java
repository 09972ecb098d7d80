/*
 * Parses one product-details entry at construction, so bad JSON throws JSONException into the
 * inventory query; the raw text is kept for toString. Getters use opt reads, so a missing field
 * gives an empty string or zero.
 */
package com.talsaren.android.googleinapp.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details as Play reports them. */
public class SkuDetails {
	private final String mJson;
	private final JSONObject mObject;

	public SkuDetails(String json) throws JSONException {
		mJson = json;
		mObject = new JSONObject(json);
	}

	public String getSku() { return mObject.optString("productId"); }
	public String getType() { return mObject.optString("type"); }
	public String getPrice() { return mObject.optString("price"); }
	public String getTitle() { return mObject.optString("title"); }
	public String getDescription() { return mObject.optString("description"); }

	public String getPayCurrency() {
		return mObject.optString("price_currency_code");
	}

	/** The price in the currency's unit: micro-units divided by a million, "4.99" for 4990000. */
	public String getPayAmount() {
		// A missing price_amount_micros reads as 0 and gives "0.0". Double.toString always keeps a
		// decimal, so 5000000 gives "5.0", not "5".
		return Double.toString(mObject.optLong("price_amount_micros") / 1000000.0);
	}

	@Override
	public String toString() {
		return "SkuDetails:" + mJson;
	}
}
