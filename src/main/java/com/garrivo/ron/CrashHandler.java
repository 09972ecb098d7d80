/*
 * Collects a native crash report and posts it to a log server. The C++ side calls onNativeCrashed,
 * which stores the report URL and player identifiers in static fields and then launches this
 * activity from RoN.actInstance. Those static fields are shared with sendLog, which
 * BugReportActivity also calls from a background thread. sendLog builds a form-encoded body from
 * them and from device details, posts it to log_path, and finishes the given activity.
 */
package com.garrivo.ron;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garrivo.ron.util.GameInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

/**
 * 接收JNI回传的崩溃信息，并把LOG发送到服务器端
 * 
 */
public class CrashHandler extends Activity
{
	/**
	 * Holds the report URL and player identifiers saved by onNativeCrashed and read by sendLog and
	 * onCreate; they stay empty strings until a native crash is reported.
	 */
	static public String log_path = "";
	static public String userid = "";
	static public String roleid = "";
	static public String rolename = "";
	static public String serverid = "";

	/*
	 * 被JNI回传的异常处理方法
	 */
	public static void onNativeCrashed(String logURL, String userid, String roleId, String roleName, String area)
	{
		// The fields must be set before the activity starts, because onCreate and sendLog read
		// them rather than intent extras.
		log_path = logURL;
		CrashHandler.userid = userid;
		CrashHandler.roleid = roleId;
		CrashHandler.rolename = roleName;
		CrashHandler.serverid = area;
		Log.i("jni error", "Crash");
		new RuntimeException("crashed here").printStackTrace();
		// RoN.actInstance must still be set, which holds between RoN.onCreate and RoN.onDestroy.
		RoN.actInstance.startActivity(new Intent(RoN.actInstance, CrashHandler.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Hands the stored report URL to LogTask.
		LogTask task = new LogTask(this, log_path);
		task.execute();
	}

	/**
	 * Does blocking network I/O, so callers run it off the main thread, as BugReportActivity does.
	 */
	public static void sendLog(String errLog, Activity activity)
	{
		// 服务器端接收数据的地址
		HttpPost post = new HttpPost(log_path);

		StringEntity se = null;
		try
		{

			// The time parameter is milliseconds since the epoch, sent as a plain number without
			// encoding.
			Date curDate = new Date(System.currentTimeMillis());
			// Each value is form-encoded, so '&', '=' and '+' in it stay inside it; null ones
			// appear as "null".
			String paras = "platformid=" + encode(RoN.getPlatformDesc()) + "&version="
					+ encode(GameInfo.getAppVersion()) + "&os_version=" + encode(GameInfo.getOSVersion()) + "&device="
					+ encode(GameInfo.getDeviceModel()) + "&uuid=" + encode(GameInfo.getDeviceUUID()) + "&time="
					+ curDate.getTime() + "&userid=" + encode(userid) + "&roleid=" + encode(roleid) + "&rolename="
					+ encode(rolename) + "&areaid=" + encode(serverid) + "&logtype=0&log=" + encode(errLog);
			Log.e("jni crash log", paras);
			// The body is already percent-encoded, so UTF-8 here only affects how the characters
			// of the body are written as bytes.
			se = new StringEntity(paras, HTTP.UTF_8);
		}
		catch (UnsupportedCharsetException | UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}

		// If encoding failed, the post below is still sent, but with no body.
		if (se != null)
		{
			post.setEntity(se);
		}
		// Request failures are only printed, so the activity is finished below whether or not the
		// post succeeded.
		try
		{
			// 发送请求
			HttpClient client = new DefaultHttpClient();
			client.execute(post);
			client.getConnectionManager().shutdown();

		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// finish掉当前Activity
		activity.finish();

		Log.e("CrashHandler", "log发送完成");
	}

	private static String encode(String value) throws UnsupportedEncodingException
	{
		// Applies form encoding, so a space becomes '+' and '&' becomes %26.
		return URLEncoder.encode(String.valueOf(value), HTTP.UTF_8);
	}
}
