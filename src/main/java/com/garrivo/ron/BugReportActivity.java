/*
 * Reads the crash text passed in the exceptionMsg extra and hands it to CrashHandler.sendLog on a
 * new thread, which posts it and then finishes this activity.
 */
package com.garrivo.ron;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 这个Activity主要用来处理异常
 * 
 */
public class BugReportActivity extends Activity
{
	// 常用的静态量
	public static final String exceptionMsg = "exceptionMsg";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final Activity context = this;
		// Installs a handler built around this activity, so later uncaught exceptions go to it.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

		Intent intent = getIntent();
		final String log = intent.getStringExtra(exceptionMsg);
		// 将log发送给服务器端，网络请求不能在主线程执行
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				CrashHandler.sendLog(log, context);
			}
		}).start();
	}
}
