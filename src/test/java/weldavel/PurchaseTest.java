/*
 * Runs in-app purchases end to end against the Host billing store after a guest sign-in. buy asks
 * the SDK to buy, opens the recharge page that this starts, presses its button, and reports
 * whether Play's purchase screen was launched. Host.answerPurchaseScreen then feeds back a result
 * from Host.store. Outcomes are read from the next native callback (through
 * SdkEnglishTest.nextNativeCall and its shared cursor), the google_purchase table, toasts and log
 * tags.
 */
package weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static weldavel.SdkEnglishTest.nextNativeCall;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrivo.ron.RoN;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.googleinapp.util.Purchase;
import com.talsaren.android.webview.webpurchase.LemonGamGooglePlayV3ConsumeFinish;
import com.talsaren.android.webview.webpurchase.TalsaRenWebPurchaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private ActivityController<RoN_english> game;
	private Sdk_english sdk;
	private TalsaRenWebPurchaseActivity page;

	@Before
	public void startGameAndSignIn() throws Exception {
		game = Host.startGame();
		sdk = (Sdk_english) RoN.getJNISdkController();
		// The read cursor is a static field shared with SdkEnglishTest, so it is reset before this
		// test reads any calls.
		SdkEnglishTest.callsRead = 0;
		sdk.guestLogin("buyer-device");
		// Reads the guest login callback, so the next call read in a test is the purchase result.
		nextNativeCall();
	}

	@After
	public void closeGame() {
		game.pause().stop().destroy();
	}

	/** Buys through the recharge page; true when Play's purchase screen opened. */
	private boolean buy(String sku, String orderId) throws Exception {
		sdk.buyForLemonTwan("s1", sku, orderId, 1f);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		// Skips other started activities until the recharge page appears. This assumes the page is
		// started, because a null intent would throw.
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (!TalsaRenWebPurchaseActivity.class.getName().equals(started.getComponent().getClassName()));
		// Builds the page from the intent that started it, so it gets the same extras.
		page = Robolectric.buildActivity(TalsaRenWebPurchaseActivity.class, started).setup().get();
		Host.pressPagesButton((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0));
		// True once the page has launched Play's purchase screen through an IntentSender; false if
		// waitFor times out.
		return Host.waitFor(() -> shadowOf(page).getLastIntentSenderRequest() != null);
	}

	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	private static int purchaseRows() {
		// Counts every row of google_purchase. Each test expects 0, so nothing is left behind,
		// whether the purchase failed or was consumed.
		Cursor c = TalsaRen.db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM google_purchase", null);
		c.moveToFirst();
		int rows = c.getInt(0);
		c.close();
		return rows;
	}

	@Test
	public void unpaidPurchaseReportsTheError() throws Exception {
		assertTrue(buy("gem_pack_1", "order-unpaid"));
		// Without payNext, the store answers the screen with an unpaid result.
		Host.answerPurchaseScreen(page, Host.store.screenResult());
		assertEquals("OnBuyErr()", nextNativeCall());
		assertEquals("Failed to read item data, please try it again later!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, purchaseRows());
	}

	@Test
	public void paidPurchaseIsConsumedAndDeliveredOnce() throws Exception {
		// Clearing the cached SKU details makes the purchase query them again.
		TalsaRen.LMGoogleSkuDetailsMap.clear();
		Host.store.payNext();
		assertTrue(buy("gem_pack_1", "order-paid"));
		Instrumentation.ActivityResult paid = Host.store.screenResult();
		Host.answerPurchaseScreen(page, paid);
		assertEquals("OnBuyOK()", nextNativeCall());
		// The item is consumed, so the store no longer owns it.
		assertFalse(Host.store.owns("gem_pack_1"));
		assertEquals(0, purchaseRows());
		// The first pay mark carries the queried price, 4.99 USD.
		assertTrue(logs("TalsaRenPurchasePayMark").get(0).contains("\"amount\":\"4.99\",\"currency\":\"USD\""));
		assertFalse(TalsaRen.mSpinner_googleplay.isShowing());

		// Rebuilds the purchase already delivered. Finishing it again gives OnBuyErr, so it is
		// delivered only once.
		Purchase purchase = new Purchase("inapp", paid.getResultData().getStringExtra("INAPP_PURCHASE_DATA"),
				paid.getResultData().getStringExtra("INAPP_DATA_SIGNATURE"));
		LemonGamGooglePlayV3ConsumeFinish.talsaRenGooglePlayV3ConsumeFinish(page, "s1", purchase, "order-paid", "4.99", "USD");
		assertEquals("OnBuyErr()", nextNativeCall());
	}

	@Test
	public void cachedAndQueriedDetailsGiveTheSameAmountAndCurrency() throws Exception {
		// The first purchase keeps the cached details; the second clears them first, so the two
		// runs take the cached path and the query path, in that order.
		Host.store.payNext();
		assertTrue(buy("gem_pack_2", "order-cached"));
		Host.answerPurchaseScreen(page, Host.store.screenResult());
		assertEquals("OnBuyOK()", nextNativeCall());

		TalsaRen.LMGoogleSkuDetailsMap.clear();
		Host.store.payNext();
		assertTrue(buy("gem_pack_2", "order-queried"));
		Host.answerPurchaseScreen(page, Host.store.screenResult());
		assertEquals("OnBuyOK()", nextNativeCall());

		List<String> paths = logs("TalsaRenWebviewGoogleInAppPurchasev3").stream().filter(m -> m.startsWith("LemonGame缓存中"))
				.collect(Collectors.toList());
		assertEquals(List.of("LemonGame缓存中有数据", "LemonGame缓存中没有数据"), paths);
		List<String> marks = logs("TalsaRenPurchasePayMark");
		// Both paths must report the same price, 35.0 THB, in the pay marks.
		assertTrue(marks.get(0), marks.get(0).contains("\"amount\":\"35.0\",\"currency\":\"THB\""));
		assertTrue(marks.get(1), marks.get(1).contains("\"amount\":\"35.0\",\"currency\":\"THB\""));
		List<String> purchaseLogs = logs("TalsaRen").stream().filter(m -> m.startsWith("purchase log"))
				.map(m -> m.substring(m.indexOf(" amount="), m.indexOf(" server="))).collect(Collectors.toList());
		assertEquals(List.of(" amount=35.0 currency=THB", " amount=35.0 currency=THB"), purchaseLogs);
	}

	@Test
	public void ownedPurchaseIsConsumedBeforeBuyingAgain() throws Exception {
		// The store already owns the item before buying, with an empty second argument.
		Host.store.own("gem_pack_1", "");
		TalsaRen.LMGoogleSkuDetailsMap.clear();
		// No purchase screen opens: the owned purchase is consumed and delivered instead, which is
		// reported as OnBuyOK.
		assertFalse(buy("gem_pack_1", "order-owned"));
		assertEquals("OnBuyOK()", nextNativeCall());
		assertFalse(Host.store.owns("gem_pack_1"));
		assertNull(shadowOf(page).getLastIntentSenderRequest());
	}

	@Test
	public void purchaseWithABadSignatureIsRefused() throws Exception {
		Host.store.payNext();
		assertTrue(buy("gem_pack_1", "order-forged"));
		Instrumentation.ActivityResult paid = Host.store.screenResult();
		Intent data = paid.getResultData();
		// Changes the SKU in the purchase data but keeps the old signature, so the signature no
		// longer matches and the purchase is refused without writing a row.
		data.putExtra("INAPP_PURCHASE_DATA", data.getStringExtra("INAPP_PURCHASE_DATA").replace("gem_pack_1", "gem_pack_2"));
		Host.answerPurchaseScreen(page, paid);
		assertEquals("OnBuyErr()", nextNativeCall());
		assertEquals(0, purchaseRows());
	}

	@Test
	public void backOnThePageAsksBeforeClosing() throws Exception {
		// Only the open page is needed here, so buy's result is not checked.
		buy("gem_pack_1", "order-back");
		page.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you wish to close the recharge page?", shadowOf(ask).getMessage());
		assertEquals("Cancel", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Confirming the dialog closes the page.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
	}
}
