/*
 * Asks an update server whether a newer version of the installed package exists and, if one does,
 * leads the user through a notice dialog, a download dialog with a progress bar, and the system
 * installer. Network work runs on plain threads, and every dialog, toast and progress update is
 * posted through mHandler to the main looper. checkUpdate stores mApkUrl, which downloadApk later
 * reads, so a check must succeed before a download starts.
 */
package com.garrivo.ron.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garrivo.ron.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 软件更新：向更新服务器询问本包的最新版本，有新版本时提示下载并交给系统安装。
 * 服务器返回 {"version_code": 整数, "url": "安装包地址"}
 */
public class UpdateManager
{
	private static final String TAG = "UpdateManager";
	private static UpdateManager sInstance;

	private Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mApkUrl;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * Volatile because the cancel button sets it on the main thread while the download loop reads
	 * it on its own thread.
	 */
	private volatile boolean mCancelUpdate;

	private UpdateManager(Context context)
	{
		mContext = context;
	}

	/**
	 * 进程内唯一的实例，对话框显示在最近传入的context上
	 */
	public static synchronized UpdateManager getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new UpdateManager(context);
		}
		// The context is rebound on every call, so a later caller's context also serves a check
		// that is already in flight.
		sInstance.mContext = context;
		return sInstance;
	}

	/**
	 * 在后台询问更新服务器，有新版本时弹出更新提示，否则提示已是最新版本
	 */
	public void checkUpdate(final String platform, final String url)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String packageName = mContext.getPackageName();
					// Adds platform and package as query parameters, joined with & when the URL
					// already has a query; for example, a URL ending in ?x=1 gains
					// &platform=...&package=.... String.valueOf turns a null platform into the
					// text null.
					String query = url + (url.contains("?") ? "&" : "?") + "platform="
							+ URLEncoder.encode(String.valueOf(platform), "UTF-8") + "&package="
							+ URLEncoder.encode(packageName, "UTF-8");
					HttpURLConnection conn = (HttpURLConnection) new URL(query).openConnection();
					JSONObject json = new JSONObject(new String(readAll(conn.getInputStream()), "UTF-8"));
					int installed = mContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
					// Only a strictly greater version_code counts as newer, so an equal one shows
					// the up-to-date toast. A missing version_code throws and ends in the catch
					// below.
					final boolean newer = json.getInt("version_code") > installed;
					mApkUrl = json.optString("url");
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (newer)
							{
								showNoticeDialog();
							}
							else
							{
								Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
							}
						}
					});
				}
				catch (Exception e)
				{
					// Any network, JSON or package lookup failure is only logged, and the user
					// sees neither a dialog nor a toast.
					Log.e(TAG, "update check failed", e);
				}
			}
		}).start();
	}

	private void showNoticeDialog()
	{
		new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_title).setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton(R.string.soft_update_later, null).show();
	}

	private void showDownloadDialog()
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
		// Reset so that a download started after an earlier cancel is not stopped at once.
		mCancelUpdate = false;
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.soft_updating).setView(view)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						mCancelUpdate = true;
					}
				}).show();
		downloadApk();
	}

	/**
	 * 在后台下载安装包，进度条跟随下载进度，下载完整后安装
	 */
	private void downloadApk()
	{
		final File apkFile = new File(mContext.getCacheDir(), mContext.getPackageName() + ".apk");
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					HttpURLConnection conn = (HttpURLConnection) new URL(mApkUrl).openConnection();
					final int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					int count = 0;
					int read;
					// The loop stops at end of stream or once cancel is set. Cancel is checked
					// before each read, so at most one more chunk is written after the button is
					// pressed.
					while (!mCancelUpdate && (read = is.read(buf)) > 0)
					{
						fos.write(buf, 0, read);
						count += read;
						// The percentage is computed in long because count*100 can exceed the int
						// range: 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000 =
						// 50. An unknown length (-1) keeps the bar at 0.
						final int progress = length > 0 ? (int) (count * 100L / length) : 0;
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								mProgress.setProgress(progress);
							}
						});
					}
					fos.close();
					is.close();
					if (!mCancelUpdate)
					{
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								mDownloadDialog.dismiss();
								installApk(apkFile);
							}
						});
					}
				}
				catch (Exception e)
				{
					Log.e(TAG, "download failed", e);
				}
			}
		}).start();
	}

	private void installApk(File apkFile)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	private static byte[] readAll(InputStream is) throws java.io.IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int read;
		// Reads until read returns -1 or 0, then closes the stream itself, so callers must not
		// reuse it.
		while ((read = is.read(buf)) > 0)
		{
			out.write(buf, 0, read);
		}
		is.close();
		return out.toByteArray();
	}
}
