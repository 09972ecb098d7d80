/*
 * Holds the activity given at creation until dispose drops the reference; it defines no other
 * behaviour.
 */
package com.garrivo.ron.WebView;

import android.app.Activity;

/**
 * web视图控制器，供C++层通过RoN.getJNIWebViewController取得
 */
public class JniWebViewController
{
	private Activity mActivity;

	public JniWebViewController(Activity activity)
	{
		mActivity = activity;
	}

	/**
	 * 释放持有的Activity
	 */
	public void dispose()
	{
		mActivity = null;
	}
}
