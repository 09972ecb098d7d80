/*
 * Tests TalsaRen SDK pieces one at a time under Robolectric, without starting the game activity.
 * The pieces are the logo video activity, billing set-up from the saved union config, the language
 * tables and the toast helper. Several cases work on static fields of TalsaRen and
 * TalsaRenAdstrack, so those fields are reset before use.
 */
package com.talsaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.sqlite.TalsaRenDBHelper;
import com.talsaren.android.adstrack.TalsaRenAdstrack;
import com.talsaren.android.adstrack.TalsaRenUnionConfig;
import com.talsaren.android.initgooglepurchase.TalsaRenInitStartup;
import com.talsaren.android.utils.TalsaRenLanguageUtil;
import com.talsaren.android.utils.TalsaRenRhelperUtil;
import com.talsaren.android.utils.TalsaRenToastUtil;
import com.talsaren.android.vedio.TalsaRenVideoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkPartsTest {

	/**
	 * Builds the logo activity with the orientation extra and runs it through setup, so the video
	 * is already set when this returns.
	 */
	private static TalsaRenVideoViewActivity playLogo(boolean vertical) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalsaRenVideoViewActivity.class);
		intent.putExtra(TalsaRenVideoViewActivity.KEY_SCREEN_ORIENTATION, vertical);
		return Robolectric.buildActivity(TalsaRenVideoViewActivity.class, intent).setup().get();
	}

	private static VideoView videoOf(TalsaRenVideoViewActivity logo) {
		ViewGroup content = logo.findViewById(android.R.id.content);
		// Relies on the layout depth: the first child of content is a group whose first child is
		// the VideoView.
		return (VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void logoClipClosesWhenItCompletesOrFails() {
		TalsaRenVideoViewActivity landscape = playLogo(false);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landscape.getRequestedOrientation());
		VideoView video = videoOf(landscape);
		// The clip is looked up by resource name, and the URI check shows this vertical clip also
		// plays in landscape.
		int clip = TalsaRenRhelperUtil.getRawResIDByName(landscape, "com_lemon_logo_vertical");
		assertTrue(clip != 0);
		assertEquals("android.resource://com.garrivo.ron/" + clip, shadowOf(video).getVideoURIString());
		assertFalse(landscape.isFinishing());
		// Completion with a null player finishes the activity.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(landscape.isFinishing());

		TalsaRenVideoViewActivity portrait = playLogo(true);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, portrait.getRequestedOrientation());
		// An error callback (what 1, extra 0) also finishes it, so a failed clip does not leave
		// the activity open.
		shadowOf(videoOf(portrait)).getOnErrorListener().onError(null, 1, 0);
		assertTrue(portrait.isFinishing());
	}

	@Test
	public void billingKeyComesFromTheDatabaseWhenTheServerGaveNone() {
		// Static fields are cleared, and a new database helper is made, so values from earlier
		// tests do not decide the result.
		TalsaRenAdstrack.google_play_key = null;
		TalsaRen.mHelper = null;
		TalsaRen.db = new TalsaRenDBHelper(RuntimeEnvironment.getApplication());
		// With nothing saved, start-up leaves the billing key null and creates no mHelper.
		TalsaRenInitStartup.LemonGameinitStartUp(RuntimeEnvironment.getApplication());
		assertNull(TalsaRenAdstrack.google_play_key);
		assertNull(TalsaRen.mHelper);

		TalsaRen.db.save_unionConfig(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.googleplay_channel, "KEY");
		assertFalse(TalsaRen.db.isHaveColumn(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.googleplay_channel));
		assertTrue(TalsaRen.db.isHaveColumn(TalsaRenUnionConfig.segment, "other"));
		// The second start-up reads the saved key and creates mHelper.
		TalsaRenInitStartup.LemonGameinitStartUp(RuntimeEnvironment.getApplication());
		assertEquals("KEY", TalsaRenAdstrack.google_play_key);
		assertNotNull(TalsaRen.mHelper);
		// Runs the SDK teardown once mHelper has been created.
		TalsaRen.lemonSDKonDestory(RuntimeEnvironment.getApplication());
	}

	@Test
	public void languageTablesFallBackToEnglish() {
		// The tables are filled by init, so it runs before any lookup.
		TalsaRenLanguageUtil.init();
		// A missing "th" entry for index 6 falls back to the English text.
		assertEquals("Failed to read item data, please try it again later!",
				TalsaRenLanguageUtil.getString(null, "th", 6));
		// Language codes match case-sensitively: "zh-tw" has an entry, while "zh-TW" falls back to
		// English.
		assertEquals("確定", TalsaRenLanguageUtil.getString(null, "zh-tw", 2));
		assertEquals("Sure", TalsaRenLanguageUtil.getString(null, "zh-TW", 2));
		// A null language also gives English.
		assertEquals("Cancel", TalsaRenLanguageUtil.getString(null, null, 3));
		assertEquals("", TalsaRenLanguageUtil.getString(null, "vi", 15));
	}

	@Test
	public void showToastSkipsEmptyMessages() {
		// The literal text "null", the empty string and null are all skipped without a toast.
		TalsaRen.ShowToast(RuntimeEnvironment.getApplication(), "null");
		TalsaRen.ShowToast(RuntimeEnvironment.getApplication(), "");
		TalsaRen.ShowToast(RuntimeEnvironment.getApplication(), null);
		assertEquals(0, ShadowToast.shownToastCount());
		// A single space is not treated as empty, so it would be shown.
		assertFalse(TalsaRenToastUtil.isNUll(" "));
		TalsaRen.ShowToast(RuntimeEnvironment.getApplication(), "Hello");
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
	}
}
