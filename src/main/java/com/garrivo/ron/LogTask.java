/*
 * Collects the device log off the main thread and passes it, with the activity, to
 * CrashHandler.sendLog; mLogPath is used only in the info message.
 */
package com.garrivo.ron;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 在后台读取设备日志(logcat -d)，交给CrashHandler.sendLog发送
 */
public class LogTask extends AsyncTask<Void, Void, Void>
{
	private final Activity mActivity;
	private final String mLogPath;

	public LogTask(Activity activity, String logPath)
	{
		mActivity = activity;
		mLogPath = logPath;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		StringBuilder log = new StringBuilder();
		try
		{
			// With -d, logcat dumps its buffer and exits, so the read loop below ends at end of
			// stream instead of waiting for new lines.
			Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d" });
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null)
			{
				log.append(line).append('\n');
			}
			reader.close();
		}
		catch (IOException e)
		{
			// Even after an I/O failure, whatever lines were read, possibly none, are still sent
			// below.
			e.printStackTrace();
		}
		Log.i("LogTask", "log read for " + mLogPath);
		CrashHandler.sendLog(log.toString(), mActivity);
		return null;
	}
}
