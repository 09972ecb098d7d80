/*
 * Small helpers: an emptiness test that also treats the text "null" as empty, and a toast shown
 * for the long duration.
 */
package com.talsaren.android.utils;

import android.content.Context;
import android.widget.Toast;

public class TalsaRenToastUtil {

	public static Boolean isNUll(String str) {
		Boolean ret = false;
		// Comparing against the literals first keeps a null argument from throwing before the
		// explicit null check.
		if (("".equals(str)) || (str == null) || ("null".equals(str))) {
			ret = true;
		}
		return ret;
	}
	/** Show Toast */
	public static void ShowInfo(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
