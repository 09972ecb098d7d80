/*
 * Sets up Google in-app billing at startup. It first resolves the Play key, using the value
 * already on TalsaRenAdstrack or else reading it from the local SQLite union config. It then
 * builds the shared TalsaRen.mHelper and starts its asynchronous setup. On success, it sets
 * TalsaRen.LMGoogleV3StartUp and posts a message to TalsaRen.TalsaRenHandler. TalsaRen.db must be
 * ready before this is called.
 */
package com.talsaren.android.initgooglepurchase;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.adstrack.TalsaRenAdstrack;
import com.talsaren.android.adstrack.TalsaRenUnionConfig;
import com.talsaren.android.googleinapp.util.IabHelper;
import com.talsaren.android.googleinapp.util.IabResult;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.sqlite.TalsaRenDBHelper;

import java.util.HashMap;

public class TalsaRenInitStartup {

	private static String TAG = "TalsaRenInitStartup";
	
	public static void LemonGameinitStartUp(Context context) {

		Log.d(TAG, "Creating IAB helper.");
		if (TalsaRenAdstrack.google_play_key == null) {

			// The key is read from the database only when isHaveColumn returns false; a true
			// result leaves the key null.
			if (TalsaRen.db.isHaveColumn(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.googleplay_channel)) {

			} else {

				TalsaRenLogUtil.i(TAG, "sqlite中有googleplay对应的数据");
				HashMap map = TalsaRenDBHelper.select_defaultunionConfig_allvalue(
						TalsaRenUnionConfig.segment, TalsaRenUnionConfig.googleplay_channel);

				// The map must hold a non-null "number1" entry, or toString throws.
				TalsaRenAdstrack.google_play_key = map.get("number1").toString();
				TalsaRenLogUtil.i(TAG, "从数据库取googleplay数据："+ map.get("number1").toString());

			}

		} else {
			TalsaRenLogUtil.i(TAG, "从网络取googleplay对应的数据");
			TalsaRenLogUtil.i(TAG, "从网络取googleplay对应的数据："  + TalsaRenAdstrack.google_play_key);

		}
		TalsaRenLogUtil.i(TAG, "Iabhelper_context："+ context);

		// With no key or no context, no helper is created and LMGoogleV3StartUp stays unchanged.
		if (TalsaRenAdstrack.google_play_key != null) {
			if (context != null) {

				TalsaRen.mHelper = new IabHelper(context,
						TalsaRenAdstrack.google_play_key);

				TalsaRen.mHelper.enableDebugLogging(true);
				TalsaRenLogUtil.i(TAG, "LM init Starting setup.");

				TalsaRen.mHelper
						.startSetup(new IabHelper.OnIabSetupFinishedListener() {
							public void onIabSetupFinished(
									IabResult result) {

								TalsaRenLogUtil.i(TAG,
										"Problem setting up in-app billing:"
												+ result);
								if (result.isSuccess()) {

									// Set before posting, so the handler sees billing as ready.
									TalsaRen.LMGoogleV3StartUp = true;

									// Ask the main handler to load the SKU details
									Message msg_googleskudetails = new Message();
									msg_googleskudetails.what = 113;
									TalsaRen.TalsaRenHandler
											.sendMessage(msg_googleskudetails);

								}
								TalsaRenLogUtil
										.i(TAG,
												"Problem setting up in-app billing:"
														+ TalsaRen.LMGoogleV3StartUp);

							}
						});
			}
		}
	}
}
