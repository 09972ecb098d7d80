/*
 * Starts a Google Play in-app purchase for one product and, once Play reports it bought, consumes
 * it and hands the result to the rest of the SDK. googleInAppPurchasev3 stores the call's context,
 * product id, server id and extra data in static fields and shows a shared progress dialog. It
 * then makes sure the IabHelper held in TalsaRen is set up, building and starting one with the
 * Play key when the startup flag is false. Either way it ends by sending message 100 to
 * PurchaseHandler. The handler either queries the inventory (to consume a leftover purchase or
 * launch a new flow) or, when the product's details are already cached, launches the flow
 * directly; each finished consume feeds the pay-mark builder, the purchase log and, on success,
 * the consume-finish dispatcher.
 */
package com.talsaren.android.webview.webpurchase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.adstrack.TalsaRenAdstrack;
import com.talsaren.android.adstrack.TalsaRenUnionConfig;
import com.talsaren.android.googleinapp.paymark.TalsaRenPurchasePayMark;
import com.talsaren.android.googleinapp.util.IabHelper;
import com.talsaren.android.googleinapp.util.IabResult;
import com.talsaren.android.googleinapp.util.Inventory;
import com.talsaren.android.googleinapp.util.Purchase;
import com.talsaren.android.googleinapp.util.SkuDetails;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.sqlite.TalsaRenDBHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * TalsaRenWebviewGoogleInAppPurchasev3.java base google play payment
 * google v3版本google play支付
 * 
 */
public class TalsaRenWebviewGoogleInAppPurchasev3 {
    /**
     * Context of the latest call. The purchase callbacks cast it to Activity to launch the flow
     * and pass it to the purchase log, the toast and the consume-finish dispatcher, so it must
     * stay valid until those callbacks finish.
     */
    static Context ctx;
    /**
     * Extra data of the latest call, carried unchanged into the stored order row, the pay mark,
     * the purchase log and the consume-finish dispatch on every path.
     */
    static String PayExt;
    // 商品id
    static String ProductId;
    // 區服編號
    static String ServerId;
    static String TAG = TalsaRenWebviewGoogleInAppPurchasev3.class.getSimpleName();
    // 以appsflyer来统计
    static String pay_amount;
    /**
     * Currency code parsed from the queried item details; like pay_amount it is assigned only on
     * the inventory-query path, so the cached path reads both values from
     * TalsaRen.LMGoogleSkuDetailsMap instead and leaves these fields as they were.
     */
    static String pay_currency;
    /**
     * Built when the class is first initialised with the no-argument Handler constructor, so it is
     * bound to the looper of that thread. Both branches of googleInAppPurchasev3 reach the
     * purchase work only by posting message 100 here.
     */
    static Handler purchaseHandler = new PurchaseHandler();

    /**
     * 唤起google play支付
     * 
     * @param context
     * @param pay_sku
     * @param serverid
     * @param pay_ext
     */
    public static void googleInAppPurchasev3(Context context, String pay_sku,
            String serverid, String pay_ext) {
        // The handler and the Play callbacks receive none of these values as arguments, so the
        // inputs are parked in statics. A second call made before the first finishes replaces
        // them, and callbacks still pending from the first call then read the newer values.
        ctx = context;
        ProductId = pay_sku;
        ServerId = serverid;
        PayExt = pay_ext;

        try {
            // The dialog is kept on TalsaRen, built once with no title bar and a fixed message,
            // then reused by every later call. In this file it is dismissed on a failed setup, a
            // failed query or a failed purchase.
            if (TalsaRen.mSpinner_googleplay == null) {
                TalsaRen.mSpinner_googleplay = new ProgressDialog(context);
                // 去掉标题栏
                TalsaRen.mSpinner_googleplay
                        .requestWindowFeature(Window.FEATURE_NO_TITLE);
                TalsaRen.mSpinner_googleplay.setMessage("Loading...");
            }
            // Shown before any Play work starts, so it covers the asynchronous setup as well as
            // the inventory query and the purchase flow that follow.
            TalsaRen.mSpinner_googleplay.show();
            // Logs the requested product id before the helper check, so each attempt is traceable
            // whether or not setup is needed.
            Log.d(TAG, "Creating IAB helper." + pay_sku);

            // 判断google初始化是否成功，如果成功则直接购买，失败进行重新初始化
            if (TalsaRen.LMGoogleV3StartUp == false) {
                // The helper was not set up during TalsaRen init, so a new IabHelper is built
                // here with the Play key. The flag set in the setup callback lets later calls skip
                // this block.
                TalsaRenLogUtil.i(TAG, "在LemonGame的init()中Google没有初始化成功.");
                // 没有google play key时从数据库读取
                if (TalsaRenAdstrack.google_play_key == null) {
                    // Used only when no Play key arrived by network. If isHaveColumn reports true
                    // for the Play segment and channel, nothing is loaded and the key stays null.
                    // Otherwise the union-config row for that segment and channel is selected, and
                    // its number1 entry becomes the key.
                    if (TalsaRen.db.isHaveColumn(TalsaRenUnionConfig.segment,
                            TalsaRenUnionConfig.googleplay_channel)) {
                        // 不做任何事情
                    } else {
                        TalsaRenLogUtil.i(TAG, "sqlite中有googleplay对应的数据");
                        HashMap map = TalsaRenDBHelper
                                .select_defaultunionConfig_allvalue(
                                        TalsaRenUnionConfig.segment,
                                        TalsaRenUnionConfig.googleplay_channel);
                        // If the selected map has no number1 entry, get returns null and toString
                        // throws NullPointerException. The method's outer catch absorbs it, so the
                        // call ends without building a helper or starting setup.
                        TalsaRenAdstrack.google_play_key = map.get("number1")
                                .toString();
                        TalsaRenLogUtil.i(TAG, "从数据库取googleplay数据："
                                + map.get("number1").toString());
                    }
                } else {
                    // The key was already filled from the network response, so it is only logged
                    // here and then passed to the helper unchanged.
                    TalsaRenLogUtil.i(TAG, "从网络取googleplay对应的数据");
                    TalsaRenLogUtil.i(TAG, "从网络取googleplay对应的数据："
                            + TalsaRenAdstrack.google_play_key);
                }
                // A fresh helper is built every time this branch runs and replaces whatever
                // TalsaRen.mHelper held before. Because the flag is set true only after a
                // successful setup, a failed setup leads the next call back here to build another
                // helper.
                TalsaRen.mHelper = new IabHelper(context,
                        TalsaRenAdstrack.google_play_key);

                // enable debug logging (for a production application, you
                // should set this to false).
                TalsaRen.mHelper.enableDebugLogging(true);

                Log.d(TAG, "Starting setup.");
                // Setup is asynchronous, so googleInAppPurchasev3 returns before the result is
                // known. All later work, including the query and the purchase, continues from this
                // listener.
                TalsaRen.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        Log.d(TAG, "Setup finished." + pay_sku);
                        // On failure the dialog is closed and the startup flag stays false, so the
                        // next call retries setup from scratch. No result is sent to
                        // PURCHASE_LISTENER on this path.
                        if (!result.isSuccess()) {
                            Log.d(TAG, "Problem setting up in-app billing:"
                                    + result);
                            TalsaRen.mSpinner_googleplay.dismiss();
                            return;

                        }

                        // 初始化google play ok
                        TalsaRen.LMGoogleV3StartUp = true;

                        // The query step is not run inside this callback but queued as message
                        // 100, so it runs on the handler's looper exactly as in the branch where
                        // setup had already succeeded.
                        if (TalsaRen.mHelper != null) {
                            Log.d(TAG,
                                    "Setup successful. Begin Querying inventory."
                                            + pay_sku);// 开始查询是否有没有消耗的物品

                            Message msg_query = new Message();
                            msg_query.what = 100;
                            purchaseHandler.sendMessage(msg_query);
                        }

                    }
                });
            } else if (TalsaRen.LMGoogleV3StartUp == true) {
                // Setup succeeded earlier, either during TalsaRen init or in a previous call here,
                // so the existing helper is reused and the query step is queued straight away.
                TalsaRenLogUtil.i(TAG, "在LemonGame的init()中Google初始化成功.");

                Message msg_query = new Message();
                msg_query.what = 100;
                purchaseHandler.sendMessage(msg_query);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 与google play交互的Handler
     * 
     */
    static final class PurchaseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only what value 100 is handled. Any other message passes through the switch with no
            // effect.
            switch (msg.what) {
            /**
             * 查询商品并发起购买
             * 
             */
            case 100:
                // Three cases lead to a fresh inventory query: no cache map, an empty map, or a
                // map lacking this product id. For example, a map that holds only other ids still
                // triggers the query. When the id is present, the else branch buys at once using
                // the cached entry.
                if (TalsaRen.LMGoogleSkuDetailsMap == null
                        || TalsaRen.LMGoogleSkuDetailsMap.isEmpty()
                        || !TalsaRen.LMGoogleSkuDetailsMap
                                .containsKey(ProductId)) {
                    TalsaRenLogUtil.i(TAG, "LemonGame缓存中没有数据");

                    // 缓存中没有ProductId的数据，初始化查询数据
                    ArrayList<String> additionalSkuList = new ArrayList<String>();
                    additionalSkuList.add(ProductId);
                    // The true flag asks Play for item details as well as owned purchases, here
                    // for the single product id. The listener then has both any leftover purchase
                    // and the price needed for tracking.
                    TalsaRen.mHelper.queryInventoryAsync(true, additionalSkuList,
                            new IabHelper.QueryInventoryFinishedListener() {

                                @Override
                                public void onQueryInventoryFinished(
                                        IabResult result, Inventory inventory) {
                                    Log.d(TAG, "Query inventory finished."
                                            + ProductId);
                                    Log.d(TAG, "Query inventory finished."
                                            + inventory);
                                    // A null helper means it was disposed while the query was in
                                    // flight, so the callback exits without touching the listener
                                    // or the dialog.
                                    if (TalsaRen.mHelper == null) {
                                        return;
                                    }

                                    // A failed query reports code 1 with the result text to
                                    // PURCHASE_LISTENER and closes the dialog. Nothing is consumed
                                    // or bought, and pay_amount and pay_currency are not updated.
                                    if (result.isFailure()) {
                                        Log.d(TAG, "Query inventory finished."
                                                + ProductId + ",data" + result);
                                        TalsaRen.PURCHASE_LISTENER
                                                .onComplete(1, "" + result);
                                        TalsaRen.mSpinner_googleplay
                                                .dismiss();
                                        return;
                                    }

                                    Log.d(TAG,
                                            "Query inventory was successful--."
                                                    + ProductId);

                                    // Stays null unless Play still lists an unconsumed purchase of
                                    // this id. That value alone later decides between consuming
                                    // the old purchase and launching a new purchase flow.
                                    Purchase myPurchase = null;
                                    if (inventory.hasPurchase(ProductId)) {
                                        myPurchase = inventory
                                                .getPurchase(ProductId);

                                        // The getters below are only logged; none of these values
                                        // changes the flow, which depends on whether myPurchase is
                                        // null.
                                        Log.d(TAG, " myPurchase:" + myPurchase);

                                        if (myPurchase != null) {
                                            Log.d(TAG,
                                                    "Query inventory was successful myPurchase=====");
                                            Log.d(TAG, " myPurchase.itemType():"
                                                    + myPurchase.getItemType());
                                            Log.d(TAG,
                                                    " myPurchase.getOrderId():"
                                                            + myPurchase
                                                                    .getOrderId());
                                            Log.d(TAG,
                                                    " myPurchase.getOriginalJson():"
                                                            + myPurchase
                                                                    .getOriginalJson());
                                            Log.d(TAG,
                                                    " myPurchase.getPurchaseState():"
                                                            + myPurchase
                                                                    .getPurchaseState());
                                            Log.d(TAG,
                                                    " myPurchase.getPurchaseTime():"
                                                            + myPurchase
                                                                    .getPurchaseTime());
                                            Log.d(TAG,
                                                    " myPurchase.getSku():"
                                                            + myPurchase
                                                                    .getSku());
                                            Log.d(TAG,
                                                    " myPurchase.getToken():"
                                                            + myPurchase
                                                                    .getToken());
                                            Log.d(TAG,
                                                    " myPurchase.getSignature():"
                                                            + myPurchase
                                                                    .getSignature());
                                            Log.d(TAG,
                                                    " myPurchase.getPackageName():"
                                                            + myPurchase
                                                                    .getPackageName());
                                            Log.d(TAG,
                                                    " myPurchase.getDeveloperPayload():"
                                                            + myPurchase
                                                                    .getDeveloperPayload());

                                        }

                                    }

                                    // Item details are only logged here. The price used for
                                    // tracking is parsed separately below from the details' string
                                    // form.
                                    if (inventory.hasDetails(ProductId)) {
                                        SkuDetails skuDetails = inventory
                                                .getSkuDetails(ProductId);
                                        Log.d(TAG, "skuDetails my:"
                                                + skuDetails);
                                        if (skuDetails != null) {
                                            Log.d(TAG,
                                                    "Query inventory was successful skuDetails=====");
                                            Log.d(TAG,
                                                    "skuDetails.getDescription():"
                                                            + skuDetails
                                                                    .getDescription());
                                            Log.d(TAG,
                                                    "skuDetails.getPrice():"
                                                            + skuDetails
                                                                    .getPrice());
                                            Log.d(TAG,
                                                    "skuDetails.getSku():"
                                                            + skuDetails
                                                                    .getSku());
                                            Log.d(TAG,
                                                    "skuDetails.getTitle():"
                                                            + skuDetails
                                                                    .getTitle());
                                            Log.d(TAG,
                                                    "skuDetails.getType():"
                                                            + skuDetails
                                                                    .getType());
                                        }
                                    }
                                    
                                    //appsflyer需要得到支付相关的参数
                                    try {
                                        // 去掉前缀后为商品详情的json
                                        String skuDetails_String = inventory
                                                .getSkuDetails(ProductId)
                                                .toString().substring(11);
                                        // JSONObject throws if the text left after dropping the
                                        // first 11 characters is not a JSON object, and a null
                                        // from getSkuDetails throws even before that. Either way
                                        // the catch leaves pay_currency and pay_amount at their
                                        // previous values, which may be from an earlier call or
                                        // still null.
                                        JSONObject json = new JSONObject(
                                                skuDetails_String);
                                        TalsaRenLogUtil.i(TAG, "a[1]:"
                                                + skuDetails_String);
                                        // price_currency_code is the currency code of the
                                        // product's price, passed on as is to the stored row and
                                        // every tracking call.
                                        pay_currency = json
                                                .getString("price_currency_code");
                                        String pay_amount_micros = json
                                                .getString("price_amount_micros");
                                        // Worked case: price_amount_micros "4990000" parses to
                                        // 4990000L, and dividing by 1000000.0 gives 4.99, which
                                        // Double.toString turns into the string "4.99". The
                                        // floating-point divisor keeps the fraction; a long
                                        // divisor would have given 4.
                                        Long pay_amount_long =
                                                Long.parseLong(pay_amount_micros);
                                        // 价格由微单位换算为金额
                                        double pay_amount_double=
                                                pay_amount_long/1000000.0;
                                        pay_amount=Double.toString(pay_amount_double);
                                        TalsaRenLogUtil.i(TAG, "appsflyer货币类型："
                                                + pay_currency);
                                        TalsaRenLogUtil.i(TAG, "appsflyer货币钱数："
                                                + pay_amount);
                                        
                                    } catch (Exception e) {
                                        // A failure here only loses the tracking values; the flow
                                        // still continues to the consume or purchase step below.
                                        TalsaRenExceptionUtil.handle(e);
                                    }
                                    


                                    // 有未消耗的订单时先消耗掉
                                    if (myPurchase != null
                                            && TalsaRen
                                                    .verifyDeveloperPayload(myPurchase)) {
                                        // A leftover purchase is consumed before any new flow
                                        // starts. If verifyDeveloperPayload rejects it, neither
                                        // this consume nor the purchase flow below runs, and the
                                        // callback ends.
                                        TalsaRen.mHelper.consumeAsync(
                                                inventory
                                                        .getPurchase(ProductId),
                                                new IabHelper.OnConsumeFinishedListener() {

                                                    @Override
                                                    public void onConsumeFinished(
                                                            Purchase purchase,
                                                            IabResult result) {
                                                        // The purchase passed to this callback is the one
                                                        // consumed, and its id, package, order id and token
                                                        // feed the records below.
                                                        Log.d(TAG,
                                                                "Consumption finished. Purchase: "
                                                                        + purchase
                                                                        + ", result: "
                                                                        + result);

                                                        // 构造支付数据结构
                                                        TalsaRenPurchasePayMark
                                                                .talsarenPurchasePayMark(
                                                                        PayExt,
                                                                        pay_amount,
                                                                        pay_currency,
                                                                        ServerId,
                                                                        purchase);
                                                        // The pay mark and this log entry are produced
                                                        // before the consume result is checked, so they are
                                                        // recorded even when consumption failed, using
                                                        // pay_amount and pay_currency from the query.
                                                        TalsaRen.instaceManage
                                                                .TalsaRenPurchaseLogManage(
                                                                        ctx,
                                                                        PayExt,
                                                                        pay_amount,
                                                                        pay_currency,
                                                                        ServerId,
                                                                        purchase
                                                                                .getSku(),
                                                                        purchase
                                                                                .getPackageName(),
                                                                        purchase
                                                                                .getOrderId(),
                                                                        purchase
                                                                                .getToken());

                                                        // A null helper means it was disposed during the
                                                        // consume, and then the dispatch and the end log are
                                                        // skipped. On success the dispatcher receives the
                                                        // purchase with this call's server id, extra data
                                                        // and parsed price. This leftover path does not
                                                        // delete any stored order row.
                                                        if (TalsaRen.mHelper != null) {
                                                            if (result
                                                                    .isSuccess()) {
                                                                //分发数据 
                                                                LemonGamGooglePlayV3ConsumeFinish.talsaRenGooglePlayV3ConsumeFinish(
                                                                        ctx,
                                                                        ServerId,
                                                                        purchase,
                                                                        PayExt,pay_amount, pay_currency);

                                                            }
                                                            else {
                                                                // handle
                                                                // error
                                                                Log.d(TAG,
                                                                        "Consumption error.");

                                                            }
                                                            
                                                            Log.d(TAG,
                                                                    "End consumption flow.");

                                                        }
                                                    }

                                                });

                                    }

                                    // With no leftover purchase a new flow is launched. ctx must
                                    // be an Activity, or the cast throws ClassCastException, which
                                    // nothing in the handler catches.
                                    if (myPurchase == null) {
                                        // 没有未消耗的订单时发起购买，10001为请求码
                                        TalsaRen.mHelper.launchPurchaseFlow(
                                                (Activity) ctx, ProductId,
                                                10001,
                                                new IabHelper.OnIabPurchaseFinishedListener() {

                                                    @Override
                                                    public void onIabPurchaseFinished(
                                                            IabResult result,
                                                            Purchase purchase) {
                                                        Log.d(TAG,
                                                                "Purchase finished: "
                                                                        + result
                                                                        + ", purchase: "
                                                                        + purchase);

                                                        // The order is written to the local table as soon as
                                                        // Play returns a purchase object, before the result
                                                        // and payload checks. A row therefore exists even if
                                                        // later steps stop, and the only place it is removed
                                                        // on this path is after a successful consume below.
                                                        if (purchase != null) {
                                                           // 插入数据库数据
                                                        TalsaRen.db.insert_googlepurchase_data(
                                                                    purchase.getOrderId(),
                                                                    purchase.getSku(),
                                                                    ServerId,
                                                                    PayExt,
                                                                    TalsaRen.LOGIN_AUTH_USERID,
                                                                    TalsaRen.LOGIN_AUTH_TOKEN,
                                                                    TalsaRen.GAME_ID,
                                                                    pay_currency,
                                                                    pay_amount,
                                                                    TalsaRen.UNION_ID,
                                                                    TalsaRen.UNION_SUB_ID);
                                                        }

                                                        // if we were disposed of in the
                                                        // meantime, quit.
                                                        if (TalsaRen.mHelper != null) {
                                                            // A failed purchase reports code 1 with the result
                                                            // text to PURCHASE_LISTENER, shows the
                                                            // NOTICE_LANAGE_6 toast and closes the dialog before
                                                            // returning.
                                                            if (result
                                                                    .isFailure()) {
                                                                TalsaRen.PURCHASE_LISTENER
                                                                        .onComplete(
                                                                                1,
                                                                                ""
                                                                                        + result);
                                                                TalsaRen
                                                                        .ShowToast(
                                                                                ctx,
                                                                                TalsaRen.NOTICE_LANAGE_6);
                                                                TalsaRen.mSpinner_googleplay.dismiss();
                                                                return;
                                                            }

                                                            // A purchase that fails verifyDeveloperPayload is
                                                            // left unconsumed and nothing is reported. Any row
                                                            // stored above stays in the table.
                                                            if (!TalsaRen
                                                                    .verifyDeveloperPayload(purchase)) {
                                                                Log.d(TAG,
                                                                        "!verifyDeveloperPayload(purchase)");
                                                                return;
                                                            }

                                                            // These logs show the purchase that will be
                                                            // consumed. Order id and token are the same values
                                                            // later given to the purchase log.
                                                            Log.d(TAG,
                                                                    "Purchase successful.");
                                                            Log.d(TAG, "sku:"
                                                                    + purchase
                                                                            .getSku());
                                                            Log.d(TAG, "token:"
                                                                    + purchase
                                                                            .getToken());
                                                            Log.d(TAG, "json:"
                                                                    + purchase
                                                                            .getOriginalJson());
                                                            Log.d(TAG,
                                                                    "orderid:"
                                                                            + purchase
                                                                                    .getOrderId());
                                                            Log.d(TAG,
                                                                    "Purchase successful finish.");

                                                            // Only a purchase whose id equals ProductId is
                                                            // consumed. A purchase with a different id ends the
                                                            // callback with no consume, no record and no
                                                            // dispatch.
                                                            if (purchase
                                                                    .getSku()
                                                                    .equals(ProductId)) {

                                                                Log.d(TAG,
                                                                        "Purchase. Starting consumption.");
                                                                // 需要消耗
                                                                TalsaRen.mHelper.consumeAsync(
                                                                        purchase,
                                                                        new IabHelper.OnConsumeFinishedListener() {
                                                                            @Override
                                                                            public void onConsumeFinished(
                                                                                    Purchase purchase,
                                                                                    IabResult result) {
                                                                                // From here on, every field comes from the purchase
                                                                                // passed to the consume callback, not from the one
                                                                                // returned by the purchase flow.
                                                                                Log.d(TAG,
                                                                                        "Consumption finished. Purchase: "
                                                                                                + purchase
                                                                                                + ", result: "
                                                                                                + result);

                                                                                Log.d(TAG,
                                                                                        "sku:"
                                                                                                + purchase
                                                                                                        .getSku());
                                                                                Log.d(TAG,
                                                                                        "token:"
                                                                                                + purchase
                                                                                                        .getToken());
                                                                                Log.d(TAG,
                                                                                        "json:"
                                                                                                + purchase
                                                                                                        .getOriginalJson());
                                                                                Log.d(TAG,
                                                                                        "orderid:"
                                                                                                + purchase
                                                                                                        .getOrderId());
                                                                                Log.d(TAG,
                                                                                        "consumAsync successful finish.");

                                                                                // 构造支付数据结构
                                                                                TalsaRenPurchasePayMark
                                                                                        .talsarenPurchasePayMark(
                                                                                                PayExt,
                                                                                                pay_amount,
                                                                                                pay_currency,
                                                                                                ServerId,
                                                                                                purchase);
                                                                                // As on the leftover path, the pay mark and the log
                                                                                // entry are written before the consume result is
                                                                                // checked, with pay_amount and pay_currency as
                                                                                // parsed from the query.
                                                                                TalsaRen.instaceManage
                                                                                        .TalsaRenPurchaseLogManage(
                                                                                                ctx,
                                                                                                PayExt,
                                                                                                pay_amount,
                                                                                                pay_currency,
                                                                                                ServerId,
                                                                                                purchase
                                                                                                        .getSku(),
                                                                                                purchase
                                                                                                        .getPackageName(),
                                                                                                purchase
                                                                                                        .getOrderId(),
                                                                                                purchase
                                                                                                        .getToken());

                                                                                // On success the stored row is deleted by order id
                                                                                // before dispatch, so the table keeps only orders
                                                                                // whose consume has not succeeded. A failed consume
                                                                                // is only logged and leaves the row in place.
                                                                                if (TalsaRen.mHelper != null) {
                                                                                    if (result
                                                                                            .isSuccess()) {
                                                                                        // 消耗成功后删除db里面该条数据
                                                                                        TalsaRen.db.delete_googlepurchase_data(purchase.getOrderId());
                                                                                       //分发数据 
                                                                                        LemonGamGooglePlayV3ConsumeFinish.talsaRenGooglePlayV3ConsumeFinish(
                                                                                                ctx,
                                                                                                ServerId,
                                                                                                purchase,
                                                                                                PayExt,
                                                                                                pay_amount,
                                                                                                pay_currency);

                                                                                    }
                                                                                    else {

                                                                                        // handle error
                                                                                        Log.d(TAG,
                                                                                                "Consumption error.");

                                                                                    }

                                                                                    Log.d(TAG,
                                                                                            "End consumption flow.");

                                                                                }

                                                                            }

                                                                        });

                                                            }

                                                        }
                                                    }

                                                }, "");

                                    }

                                }

                            });

                }

                else {
                    // Cached details exist for this id, so the inventory is not queried and no
                    // leftover purchase is looked for. Price and currency are read from the cached
                    // entry on each use instead of from pay_amount and pay_currency.
                    TalsaRenLogUtil.i(TAG, "LemonGame缓存中有数据");

                    // 发起购买，10001为请求码
                    TalsaRen.mHelper.launchPurchaseFlow((Activity) ctx, ProductId,
                            10001, new IabHelper.OnIabPurchaseFinishedListener() {

                                @Override
                                public void onIabPurchaseFinished(
                                        IabResult result, Purchase purchase) {
                                    // Logged before any check, so both failed and successful
                                    // results appear in the log.
                                    Log.d(TAG, "Purchase finished: " + result
                                            + ", purchase: " + purchase);

                                    // The row is stored with the cached currency and then the
                                    // cached amount, the same argument order as on the query path.
                                    // Each get assumes the cache entry for ProductId still exists
                                    // when this callback runs; if it has been removed, the call
                                    // throws NullPointerException.
                                    if (purchase != null) {
                                        // 插入数据库数据
                                        TalsaRen.db.insert_googlepurchase_data(
                                                purchase.getOrderId(),
                                                purchase.getSku(),
                                                ServerId,
                                                PayExt,
                                                TalsaRen.LOGIN_AUTH_USERID,
                                                TalsaRen.LOGIN_AUTH_TOKEN,
                                                TalsaRen.GAME_ID,
                                                TalsaRen.LMGoogleSkuDetailsMap
                                                        .get(
                                                               ProductId).getPayCurrency(), 
                                                TalsaRen.LMGoogleSkuDetailsMap
                                                        .get(
                                                                ProductId).getPayAmount(),
                                                TalsaRen.UNION_ID,
                                                TalsaRen.UNION_SUB_ID);
                                    }

                                    // if we were disposed of in the
                                    // meantime, quit.
                                    if (TalsaRen.mHelper != null) {
                                        // Failure handling matches the query path: code 1 with the
                                        // result text goes to PURCHASE_LISTENER, the
                                        // NOTICE_LANAGE_6 toast is shown and the dialog is closed.
                                        if (result.isFailure()) {
                                            TalsaRen.PURCHASE_LISTENER
                                                    .onComplete(1, "" + result);
                                            TalsaRen
                                                    .ShowToast(ctx,TalsaRen.NOTICE_LANAGE_6);
                                           TalsaRen.mSpinner_googleplay.dismiss();
                                            return;
                                        }

                                        // An unverified purchase returns without consume, report
                                        // or dialog change, and its stored row stays in the table.
                                        if (!TalsaRen
                                                .verifyDeveloperPayload(purchase)) {
                                            Log.d(TAG,
                                                    "!verifyDeveloperPayload(purchase)");
                                            return;
                                        }

                                        // These logs record the bought purchase before the id
                                        // check decides whether it is consumed.
                                        Log.d(TAG, "Purchase successful.");
                                        Log.d(TAG,
                                                "sku:" + purchase.getSku());
                                        Log.d(TAG, "token:"
                                                + purchase.getToken());
                                        Log.d(TAG, "json:"
                                                + purchase.getOriginalJson());
                                        Log.d(TAG,
                                                "orderid:"
                                                        + purchase.getOrderId());
                                        Log.d(TAG,
                                                "Purchase successful finish.");

                                        // Only a purchase whose id equals this call's ProductId is
                                        // consumed; any other id ends the callback with no record
                                        // and no dispatch.
                                        if (purchase.getSku().equals(
                                                ProductId)) {

                                            Log.d(TAG,
                                                    "Purchase. Starting consumption.");
                                            // 需要消耗
                                            TalsaRen.mHelper.consumeAsync(purchase,
                                                    new IabHelper.OnConsumeFinishedListener() {
                                                        @Override
                                                        public void onConsumeFinished(
                                                                Purchase purchase,
                                                                IabResult result) {
                                                            // The purchase passed to this consume callback
                                                            // supplies every field logged and recorded below.
                                                            Log.d(TAG,
                                                                    "Consumption finished. Purchase: "
                                                                            + purchase
                                                                            + ", result: "
                                                                            + result);

                                                            Log.d(TAG,
                                                                    "sku:"
                                                                            + purchase
                                                                                    .getSku());
                                                            Log.d(TAG,
                                                                    "token:"
                                                                            + purchase
                                                                                    .getToken());
                                                            Log.d(TAG,
                                                                    "json:"
                                                                            + purchase
                                                                                    .getOriginalJson());
                                                            Log.d(TAG,
                                                                    "orderid:"
                                                                            + purchase
                                                                                    .getOrderId());
                                                            Log.d(TAG,
                                                                    "consumAsync successful finish.");

                                                            // 构造支付数据结构
                                                            TalsaRenPurchasePayMark
                                                                    .talsarenPurchasePayMark(
                                                                            PayExt,
                                                                            TalsaRen.LMGoogleSkuDetailsMap
                                                                                    .get(
                                                                                                ProductId).getPayAmount(),
                                                                            TalsaRen.LMGoogleSkuDetailsMap
                                                                                    .get(
                                                                                                ProductId).getPayCurrency(), 
                                                                            ServerId,
                                                                            purchase);
                                                            // The pay mark and the log entry are written before
                                                            // the consume result is checked, here with the
                                                            // cached amount and currency looked up again for
                                                            // each argument.
                                                            TalsaRen.instaceManage
                                                                    .TalsaRenPurchaseLogManage(
                                                                            ctx,
                                                                            PayExt,
                                                                            TalsaRen.LMGoogleSkuDetailsMap
                                                                                    .get(
                                                                                                ProductId).getPayAmount(),
                                                                            TalsaRen.LMGoogleSkuDetailsMap
                                                                                    .get(
                                                                                                ProductId).getPayCurrency(), 
                                                                            ServerId,
                                                                            purchase
                                                                                    .getSku(),
                                                                            purchase
                                                                                    .getPackageName(),
                                                                            purchase
                                                                                    .getOrderId(),
                                                                            purchase
                                                                                    .getToken());

                                                            // Success deletes the stored order row by order id
                                                            // and then dispatches with the cached price. A
                                                            // failed consume is only logged and leaves the row
                                                            // in place. A null helper skips both and the end
                                                            // log.
                                                            if (TalsaRen.mHelper != null) {
                                                                if (result
                                                                        .isSuccess()) {
                                                                    // 消耗成功后删除db里面该条数据
                                                                    TalsaRen.db.delete_googlepurchase_data(purchase.getOrderId());
                                                                    //分发数据 
                                                                    LemonGamGooglePlayV3ConsumeFinish.talsaRenGooglePlayV3ConsumeFinish(
                                                                            ctx,
                                                                            ServerId,
                                                                            purchase,
                                                                            PayExt,
                                                                            TalsaRen.LMGoogleSkuDetailsMap
                                                                                    .get(
                                                                                                ProductId).getPayAmount(),
                                                                            TalsaRen.LMGoogleSkuDetailsMap
                                                                                    .get(
                                                                                                ProductId).getPayCurrency());

                                                                }

                                                                else {
                                                                    // handle
                                                                    // error
                                                                    Log.d(TAG,
                                                                            "Consumption error.");

                                                                }
                                                                
                                                                Log.d(TAG,
                                                                        "End consumption flow.");

                                                            }
                                                        }

                                                    });

                                        }

                                    }
                                }

                            }, "");

                }

            }
        }
    }
}
