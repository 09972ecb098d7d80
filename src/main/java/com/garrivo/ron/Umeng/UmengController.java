/*
 * Holds one activity and forwards its pause and resume to MobclickAgent, so callers pair these two
 * calls with that activity's own onPause and onResume.
 */
package com.garrivo.ron.Umeng;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计控制器：把Activity的暂停和恢复转给MobclickAgent
 */
public class UmengController
{
	private final Activity mActivity;

	public UmengController(Activity activity)
	{
		mActivity = activity;
	}

	public void activityPause()
	{
		MobclickAgent.onPause(mActivity);
	}

	public void activityResume()
	{
		MobclickAgent.onResume(mActivity);
	}
}
