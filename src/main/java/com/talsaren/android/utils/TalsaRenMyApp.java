/*
 * Exposes the running Application through a static field; getContext returns null until onCreate
 * has stored it.
 */
package com.talsaren.android.utils;

import android.app.Application;

public class TalsaRenMyApp extends Application {

	private static TalsaRenMyApp instance;

	public static TalsaRenMyApp getContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
};
