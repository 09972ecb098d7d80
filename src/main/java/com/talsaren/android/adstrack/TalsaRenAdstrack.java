/*
 * Holds a single mutable static, shared across the process and null until something assigns it.
 */
package com.talsaren.android.adstrack;

public class TalsaRenAdstrack {

	/** Google Play's public key for this game, from the SDK server's configuration. */
	public static String google_play_key;
}
