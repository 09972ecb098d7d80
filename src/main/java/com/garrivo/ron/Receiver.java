/*
 * Forwards any broadcast it receives to onShutDown of the activity held in RoN.actInstance, cast
 * to RoN; when that field is null the broadcast is ignored.
 */
package com.garrivo.ron;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 关机广播的接收者：通知正在运行的游戏关机
 */
public class Receiver extends BroadcastReceiver
{
	/**
	 * C++实现的关机处理，RoN.onDestroy调用
	 */
	public static native void nativeOnShutDown();

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (RoN.actInstance != null)
		{
			((RoN) RoN.actInstance).onShutDown();
		}
	}
}
