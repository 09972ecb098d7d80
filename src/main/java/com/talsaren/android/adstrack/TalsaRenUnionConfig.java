/*
 * Holds only two compile-time string constants, with no state and no methods.
 */
package com.talsaren.android.adstrack;

/** Keys of the union config rows kept in the SDK's database. */
public class TalsaRenUnionConfig {

	public static final String segment = "union";
	public static final String googleplay_channel = "googleplay";
}
