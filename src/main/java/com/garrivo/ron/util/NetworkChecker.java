/*
 * Holds only the activity given at construction and defines no checking behaviour of its own.
 */
package com.garrivo.ron.util;

import android.app.Activity;

/**
 * 网络检查控制器，供C++层通过RoN.getJNINetCheckController取得
 */
public class NetworkChecker
{
	private final Activity mActivity;

	public NetworkChecker(Activity activity)
	{
		mActivity = activity;
	}
}
