/*
 * Shows a full-screen white layout that plays a bundled logo clip once and then closes itself.
 * addView builds the layout, fixes the orientation from the intent extra, and uses the display's
 * current width and height to decide which clip to play. playLogo reads that choice, so addView
 * must run first. The activity finishes when playback completes or fails.
 */
package com.talsaren.android.vedio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.talsaren.android.utils.TalsaRenRhelperUtil;

public class TalsaRenVideoViewActivity extends Activity {

	private static final String TAG = "TalsaRenVideoView";

	/**
	 * Intent extra read as a boolean: true or absent requests portrait, and false requests
	 * landscape.
	 */
	public static String KEY_SCREEN_ORIENTATION = "key_screen_orientation";

	private VideoView mVideoView;

	private Boolean bScreenOrientationVertical = true;

	/**
	 * Selects which clip plays. addView sets it from the display size, not from the requested
	 * orientation.
	 */
	private Boolean bAnimationVertical = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// addView runs before super.onCreate and before any content exists, because
		// requestWindowFeature is only accepted before content is added.
		addView();
		playLogo();
		super.onCreate(savedInstanceState);
	}	

	private void addView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout mContent = new LinearLayout(this);
		mContent.setBackgroundColor(Color.WHITE);
		mContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mContent.setGravity(Gravity.CENTER);
		mVideoView = new VideoView(this);
		mVideoView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mVideoView.setBackgroundColor(Color.WHITE);
		// Puts the video surface above the window so the white layout does not cover it.
		mVideoView.setZOrderOnTop(true);
		mVideoView.setClickable(false);
		mVideoView.setFocusable(false);
		mContent.addView(mVideoView);
		Intent intent=getIntent();
		if(intent!=null)
		{
			bScreenOrientationVertical = intent.getBooleanExtra(KEY_SCREEN_ORIENTATION, true);
		}
		// The size is read before the requested orientation below takes effect, so the clip
		// matches how the screen is held at launch. For example, 1920 by 1080 gives the horizontal
		// clip, and equal sides give the vertical one.
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeigh = display.getHeight();
		Log.i(TAG, "screenWidth="+screenWidth+",screenHeigh="+screenHeigh);
		
		if (screenWidth>screenHeigh)
		{
			bAnimationVertical=false;
		}else 
		{
			bAnimationVertical=true;
		}
		
		if(bScreenOrientationVertical)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else 
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		addContentView(mContent, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));
	}

	
	private void playLogo() {
		String uri = "";
		if(bAnimationVertical)
		{
			// The raw resource is looked up by name at run time and addressed by its numeric id
			// under this package.
			uri = "android.resource://" + getPackageName() + "/"
					+ TalsaRenRhelperUtil.getRawResIDByName(this,"com_lemon_logo_vertical");
		}else 
		{
			uri = "android.resource://" + getPackageName() + "/"
					+ TalsaRenRhelperUtil.getRawResIDByName(this,"com_lemon_logo_horizontal");
		}
		
		Log.i(TAG, "videoviewLogo uri = " + uri);
		mVideoView.setVideoURI(Uri.parse(uri));
		mVideoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {

					}
				});
		mVideoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						Log.i(TAG, "videoviewLogo finish");
						finish();
					}
				});
		// Errors end the activity the same way completion does, so a clip that fails to play still
		// closes the screen; the error counts as handled, so the player shows no dialog of its own.
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.i(TAG, "videoviewLogo finish");
				finish();
				return true;
			}
		});
		// VideoView holds off the actual start until the clip is prepared, so start can follow
		// setVideoURI directly.
		mVideoView.start();
	}
}
