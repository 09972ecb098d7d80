/*
 * Keeps a list of Timers tied to an activity and can cancel all of them at once.
 */
package com.garrivo.ron.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Java到C++的定时器控制器，持有它开出的定时线程
 */
public class TimerJavaToC
{
	private final Activity mActivity;
	private final List<Timer> mTimers = new ArrayList<Timer>();

	public TimerJavaToC(Activity activity)
	{
		mActivity = activity;
	}

	/**
	 * 停止所有定时线程
	 */
	public void stopAllThread()
	{
		for (Timer timer : mTimers)
		{
			timer.cancel();
		}
		// A cancelled Timer cannot be reused, so the list is emptied and a repeated call does
		// nothing.
		mTimers.clear();
	}
}
