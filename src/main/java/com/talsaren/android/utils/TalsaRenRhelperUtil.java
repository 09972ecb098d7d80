/*
 * Looks up a raw resource id by name at runtime through the app's own package resources.
 */
package com.talsaren.android.utils;

import android.content.Context;

public class TalsaRenRhelperUtil {

	/** The id of the raw resource of that name, 0 when there is none. */
	public static int getRawResIDByName(Context context, String name) {
		return context.getResources().getIdentifier(name, "raw", context.getPackageName());
	}
}
