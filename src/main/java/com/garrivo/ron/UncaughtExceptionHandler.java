/*
 * Handles a thread's uncaught exception by writing its stack trace to text, starting
 * BugReportActivity with that text as an extra, then killing the current process.
 */
package com.garrivo.ron;

import android.app.Activity;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常的处理：把异常堆栈交给BugReportActivity上报，然后结束进程
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private final Activity mActivity;

	public UncaughtExceptionHandler(Activity activity)
	{
		mActivity = activity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));

		Intent intent = new Intent(mActivity, BugReportActivity.class);
		intent.putExtra(BugReportActivity.exceptionMsg, trace.toString());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);

		// The process is killed right after the start request, so nothing after this runs and no
		// other exception handler is called.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
