/*
 * Keeps the raw JSON text next to its parsed form, because signature checks and server delivery
 * need the exact original string. The constructor parses right away, so malformed JSON throws
 * JSONException at construction. Each getter then reads with org.json's opt methods, which return
 * an empty string or zero for a missing field instead of throwing.
 */
package com.talsaren.android.googleinapp.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as Play reports it: its JSON and the signature over that JSON. */
public class Purchase {
	private final String mItemType;
	private final String mOriginalJson;
	private final String mSignature;
	private final JSONObject mJson;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mJson = new JSONObject(jsonPurchaseInfo);
	}

	public String getItemType() { return mItemType; }
	public String getOrderId() { return mJson.optString("orderId"); }
	public String getPackageName() { return mJson.optString("packageName"); }
	public String getSku() { return mJson.optString("productId"); }
	public long getPurchaseTime() { return mJson.optLong("purchaseTime"); }
	public int getPurchaseState() { return mJson.optInt("purchaseState"); }
	public String getDeveloperPayload() { return mJson.optString("developerPayload"); }
	public String getToken() { return mJson.optString("purchaseToken"); }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
