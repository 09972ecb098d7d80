/*
 * Parses a string into an org.json JSONObject and throws JSONException back to the caller when the
 * text is malformed.
 */
package com.talsaren.android;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenUtil {

	/** The SDK's JSON data text as a JSONObject. */
	public static JSONObject parseJson(String data) throws JSONException {
		return new JSONObject(data);
	}
}
