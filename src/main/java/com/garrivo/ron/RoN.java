/*
 * Serves as the main game activity on top of Cocos2dxActivity and bridges Java services to the
 * native game library. onCreate publishes the instance in the static actInstance, checks
 * connectivity, and builds the timer, web view, network-check, analytics and channel SDK
 * controllers. Static getters hand those controllers to C++, and the native methods at the end
 * carry SDK results back. Lifecycle callbacks forward to the analytics and channel controllers and
 * track whether the app went to the background. onDestroy tears everything down, then clears
 * actInstance.
 */
package com.garrivo.ron;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.garrivo.ron.Umeng.UmengController;
import com.garrivo.ron.WebView.JniWebViewController;
import com.garrivo.ron.util.IChannelSDK;
import com.garrivo.ron.util.NetworkChecker;
import com.garrivo.ron.util.TimerJavaToC;
import com.garrivo.ron.util.UpdateManager;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏命令控制对象 主要负责下发各个SDK的登录消息，切换帐号消息，渠道品牌
 * 
 */
public class RoN extends Cocos2dxActivity
{
	// ======================================
	// 如果存在第三方SDK加载库，务必记得修改
	 static {
		 // Runs when the class is initialized, so the native methods below are bound before
		 // anything can call them.
		 System.loadLibrary("game");
	 }

	/**
	 * Set in onCreate and cleared at the end of onDestroy; the static JNI getters cast it to RoN,
	 * so it must be this activity or a subclass of it.
	 */
	public static Activity actInstance;
	/* 游戏退出的时间 */
	protected long exitTime = 0;
	/* 网络检查控制器 */
	private NetworkChecker _netchkController;
	/* 各种调用java层 工具的控制器位置 */
	private UmengController _umengController;
	private JniWebViewController _webController;
	private TimerJavaToC _timerController;
	protected IChannelSDK _SdkChannelController; // 渠道代码
	/**
	 * Cleared when the app leaves the foreground; onResume uses it to show the channel pause page
	 * once on return.
	 */
	private boolean mIsAppForeground = true;
	private boolean mbShutDown = false;
	/**
	 * Set by a confirmed back press; onDestroy exits the process only when it is true.
	 */
	private boolean mbAppExit = false;

	// 接口工具的初始化
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		// Published before the controllers are built, so static getters and getPlatformDesc can
		// reach the activity during setup.
		actInstance = this;

		// With no connection this only shows a dialog, and setup below still continues.
		checkNetwork(this);
		
		// ===============JavaC++回调模块======================
		_timerController = new TimerJavaToC(this);
		_webController = new JniWebViewController(this); // 构建web视图
		_netchkController = new NetworkChecker(this); // 网络检查对象
		// 如果存在第三方SDK加载库，务必记得将第三方库的初始化放在umeng的采集前面
		_umengController = new UmengController(this);

		// ======================
		_SdkChannelController = getSDK();
		// getSDK must be overridden to return a real channel controller; the base version only
		// logs and returns the field as it is.
		_SdkChannelController.initSDK();

		// ======================
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
	}

	// 这些函数将提供给C++层使用
	public static Object getJavaActivity()
	{
		// This getter and the JNI getters below are called from C++ and return untyped objects.
		return RoN.actInstance;
	}

	public static Object getJNIWebViewController()
	{
		return ((RoN) RoN.actInstance).getWebViewController();
	}

	public JniWebViewController getWebViewController()
	{
		return _webController;
	}

	public static Object getJNINetCheckController()
	{
		return ((RoN) RoN.actInstance).getNetCheckController();
	}

	public NetworkChecker getNetCheckController()
	{
		return _netchkController;
	}

	/**  
	 * 获取当前的二级渠道的控制器
	 * 要求该类继承IChannelSDK并实现相关的SDK关键行为
	 */

	protected IChannelSDK getSDK()
	{
		// Kept as a fallback so the class still compiles and runs without a subclass.
		Log.e("", "Must been overwrite!");
		return _SdkChannelController;
	}

	/**
	 * Reads the GAME_CHANNEL meta-data and falls back to UMENG_CHANNEL when it is null or empty.
	 * For example, GAME_CHANNEL "" and UMENG_CHANNEL "abc" give "abc". "null_channel" comes back
	 * only when the package lookup fails.
	 */
	public static String getPlatformDesc()
	{
		String channelDesc = "null_channel";
		try
		{
			ApplicationInfo info = actInstance.getPackageManager().getApplicationInfo(actInstance.getPackageName(),
					PackageManager.GET_META_DATA);
			channelDesc = info.metaData.getString("GAME_CHANNEL");
			if (channelDesc == null || "".equals(channelDesc))
			{
				channelDesc = info.metaData.getString("UMENG_CHANNEL");
			}
			Log.e("getPlatformDesc", channelDesc);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return channelDesc;
	}

	public static Object getJNISdkController()
	{
		return ((RoN) RoN.actInstance).getChannelSdk();
	}

	public Object getChannelSdk()
	{
		return _SdkChannelController;
	}

	// ====================================== 抽象核心方法 ..

	/**
	 * C++实现的销毁相关操作，被RoN基类使用。
	 */
	public static native void appDestory();

	// ======================================

	/**
	 * 检查游戏更新
	 */
	public static void checkVersion(final String url)
	{
		// The platform is read on the calling thread, before posting.
		final String platform = getPlatformDesc();

		// The platform is looked up before posting, and the update check itself runs on the UI
		// thread.
		actInstance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				UpdateManager.getInstance(actInstance).checkUpdate(platform, url);
			}
		});
	}

	/**
	 * 动态绑定的方法
	 */
	public void keyHandler(int keyCode, KeyEvent event)
	{
		// Exits only on a second back key-down within 2000 ms. For example, with exitTime 0 a
		// press at 10000 shows the toast and stores 10000, and a press at 11500 finishes and ends
		// the process.
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:

			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if ((System.currentTimeMillis() - exitTime) > 2000)
				{
					Toast.makeText(getApplicationContext(), R.string.app_exit_time_tips, Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				}
				else
				{
					finish();
					System.exit(0);
				}
			}

			break;
		}		
	}

	@Override
	public void onBackPressed()
	{
		// Uses the same 2000 ms window as keyHandler, but leaves the process exit to onDestroy
		// through mbAppExit.
		if ((System.currentTimeMillis() - exitTime) > 2000)
        {
            Toast.makeText(getApplicationContext(), R.string.app_exit_time_tips, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();       
        }
        else
        {
        	finish();
        	mbAppExit = true;
        }
	}
	
	public boolean isConnectedNetwork()
	{
		// Returns true as soon as any network reports CONNECTED, and false when the service or the
		// list is missing.
		ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (con != null)
		{
			NetworkInfo[] info = con.getAllNetworkInfo();
			if (info != null)
			{
				for (int i = 0; i < info.length; i++)
				{
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	private void checkNetwork(final Context context)
	{
		// Tapping confirm opens the wireless settings and then kills this process, so the game
		// must be started again afterwards.
		if (!isConnectedNetwork())
		{
			new AlertDialog.Builder(context).setTitle(R.string.net_wrong).setMessage(R.string.net_connect)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent;
							// Above API level 10 the public settings action is used; older systems
							// name the settings component directly.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
							{
								intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
							}
							else
							{
								intent = new Intent();
								ComponentName component = new ComponentName("com.android.settings",
										"com.android.settings.WirelessSettings");
								intent.setComponent(component);
								intent.setAction("android.intent.action.VIEW");
							}
							context.startActivity(intent);
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(0);
						}
					}).show();
		}
	}

	@Override
	public void onDestroy()
	{
		// Teardown order is timers, web view, channel SDK, and then the native side; actInstance
		// is cleared only after the native calls.
		super.onDestroy();
		
		// 停止关于Timer的控制器
		_timerController.stopAllThread();

		// ---------------------------------
		_webController.dispose();
		// ---------------------------------
		_umengController = null;

		// ---------------------------------
		// 将渠道的行为控制器销毁
		_SdkChannelController.destroy();
		_SdkChannelController = null;
		// ---------------------------------		
		mIsAppForeground = false;

		// ---------------------------------
		// 将c++层中的原生控制关闭
		appDestory();
		Receiver.nativeOnShutDown();
		
		actInstance = null;
		if (mbAppExit)
		{
			System.exit(0);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Forwards pause to analytics and the channel SDK; both controllers must exist, so this
		// relies on onCreate having run.
		_umengController.activityPause();

		_SdkChannelController.onActPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Log.v("RoN Activity", "onStop");
		_SdkChannelController.onActStop();

		// The background flag is set only when no foreground process of this package remains, not
		// on every stop.
		if (!isAppOnForeground())
		{
			mIsAppForeground = false;			
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		_umengController.activityResume();

		_SdkChannelController.onActResume();
		// Shows the pause page once after a return from the background, then resets the flag so it
		// is not shown again until the next background.
		if (!mIsAppForeground)
		{
			_SdkChannelController.showPausePage();
			mIsAppForeground = true;	
		}
	}

	/**
	 * Matches a running process by package name with IMPORTANCE_FOREGROUND; an empty list or no
	 * match gives false.
	 */
	public boolean isAppOnForeground()
	{
		boolean ret = false;
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// The system may return null here, which is treated as not in the foreground.
		if (appProcesses == null)
		{
			return ret;
		}

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
		{
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
			{
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Marks the app as no longer in the foreground and stops the timer threads without destroying
	 * the activity.
	 */
	public void onShutDown()
	{
		mIsAppForeground = false;
		mbShutDown = true;

		_timerController.stopAllThread();
	}

	// JNI回调
	
	/**
     * 登陆成功回调
     */  
    public static native void nativeLoginCallback(String channelId,String uid, String token,String serviceUpdate,String time);
	/**
	 * These callbacks and the ones below are implemented in the native library loaded at class
	 * initialization.
	 */
	public static native void nativeRegistCallback(String channelId,String uid, String token,String serviceUpdate,String time);
	public static native void nativeChangeCallback(final String channelId,final String uid);
	public static native void nativeBindCallback(final String channelId,final String uid,String phone,String sissionId,String uniqueId);
	public static native void nativeGuestLoginCallback(String platformId, String uid, String token,String serviceid);
	public static native void nativeGuestSecondCallback(String platformId, String uid, String token,String serviceid);
	public static native void nativeOnloginOK(String uid, String sissionId,String springBackTime,int secondVerification);
	public static native void nativeMessageCallback(final String msg);
	/**
	 * Returns the service id from the native side as an int.
	 */
	public static native int nativeGetServiceid();
	// 登出处理
	public static native void nativeLogoutHandler();
	public static native void OnBuyErr();
	public static native void OnBuyOK();
	public static native void OnUserInfoChange(final String userInfo);
}
