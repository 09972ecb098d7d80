/*
 * Static helpers that return the app's version name, the OS release, the device model and the
 * ANDROID_ID. The version and the ID are read through RoN.actInstance, so that field must be set
 * before either is called.
 */
package com.garrivo.ron.util;

import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.garrivo.ron.RoN;

/**
 * 设备和游戏版本信息，崩溃日志上报时使用
 */
public class GameInfo
{
	public static String getAppVersion()
	{
		try
		{
			return RoN.actInstance.getPackageManager().getPackageInfo(RoN.actInstance.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			// An unknown version gives an empty string rather than null.
			return "";
		}
	}

	public static String getOSVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceModel()
	{
		return Build.MODEL;
	}

	/**
	 * 设备的ANDROID_ID，同一设备上不变
	 */
	public static String getDeviceUUID()
	{
		return Settings.Secure.getString(RoN.actInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
