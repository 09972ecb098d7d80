package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng analytics, which is not served: it logs each session call under the tag
 * "MobclickAgent" and sends nothing.
 */
public class MobclickAgent
{
	public static void onResume(Context context)
	{
		Log.i("MobclickAgent", "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context)
	{
		Log.i("MobclickAgent", "onPause " + context.getClass().getName());
	}
}
