/*
 * Public setters and measure calls never touch state directly: each wraps its argument in a small
 * Runnable and queues it on pubQueue, whose one thread runs them in call order, so a measure sees
 * every set call made before it. Measuring merges the event's fixed fields with the stored
 * parameters into a form body and posts it to trackingUrl on that same thread.
 */
package com.mobileapptracker;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Measures sessions and actions: each public call is queued on one single-thread executor, and a
 * measured event is posted with every kept parameter to the tracking server given at creation.
 */
public class MobileAppTracker {
    final MATParameters params = new MATParameters();
    /**
     * Cleared by MeasureSessionTask before each session measure.
     */
    boolean notifiedPool;
    /**
     * When refId is null, measure leaves ref_id out of the body.
     */
    private String refId;
    private final String trackingUrl;
    /**
     * One worker thread, so queued tasks run one at a time in submission order and need no locking
     * among themselves.
     */
    private final ExecutorService pubQueue = Executors.newSingleThreadExecutor();

    public MobileAppTracker(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    /**
     * Reads the stored currency, which stays null until a setCurrencyCode task has run.
     */
    String getCurrencyCode() {
        return params.values.get("currency_code");
    }

    String getRefId() {
        return refId;
    }

    /**
     * Each setter only queues a task and returns at once; the value is stored when the task runs.
     */
    public void setAndroidId(String s) { pubQueue.execute(new SetAndroidIdTask(this, s)); }
    public void setAppAdTrackingEnabled(boolean z) { pubQueue.execute(new SetAppAdTrackingEnabledTask(this, z)); }
    public void setCurrencyCode(String s) { pubQueue.execute(new SetCurrencyCodeTask(this, s)); }
    public void setDeviceId(String s) { pubQueue.execute(new SetDeviceIdTask(this, s)); }
    public void measureSession() { pubQueue.execute(new MeasureSessionTask(this)); }
    public void setEventContentType(String s) { pubQueue.execute(new SetEventContentTypeTask(this, s)); }
    public void setEventContentId(String s) { pubQueue.execute(new SetEventContentIdTask(this, s)); }
    public void setEventLevel(int i) { pubQueue.execute(new SetEventLevelTask(this, i)); }
    public void setEventQuantity(int i) { pubQueue.execute(new SetEventQuantityTask(this, i)); }
    public void setEventSearchString(String s) { pubQueue.execute(new SetEventSearchStringTask(this, s)); }
    public void setEventRating(float f) { pubQueue.execute(new SetEventRatingTask(this, f)); }
    public void setEventDate1(Date date) { pubQueue.execute(new SetEventDate1Task(this, date)); }
    public void setEventDate2(Date date) { pubQueue.execute(new SetEventDate2Task(this, date)); }
    public void setEventAttribute1(String s) { pubQueue.execute(new SetEventAttribute1Task(this, s)); }
    public void setEventAttribute2(String s) { pubQueue.execute(new SetEventAttribute2Task(this, s)); }
    public void measureAction(String event) { pubQueue.execute(new MeasureActionTask(this, event)); }

    /**
     * Measures an event: posts its name, revenue, currency, ref id and every kept parameter.
     */
    void measure(String event, String eventItems, double revenue, String currency, String refId,
            String receiptData, String receiptSignature) {
        // The fixed fields go in first, so a stored parameter with the same key never overrides
        // them. For example, a stored currency_code EUR with a currency argument of USD posts USD
        // once, while a stored level 3 follows as level=3.
        Map<String, String> body = new LinkedHashMap<String, String>();
        body.put("event", event);
        body.put("revenue", Double.toString(revenue));
        body.put("currency_code", currency);
        body.put("ref_id", refId);
        for (Map.Entry<String, String> e : params.values.entrySet()) {
            if (!body.containsKey(e.getKey())) {
                body.put(e.getKey(), e.getValue());
            }
        }
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : body.entrySet()) {
                // Null values are skipped entirely, so a missing ref_id or currency is left out
                // rather than sent empty, for example event=session&revenue=0.0&currency_code=USD.
                if (e.getValue() != null) {
                    form.append(form.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                            .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(trackingUrl).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // getResponseCode waits for the server's reply and so completes the exchange; the
            // reply itself is not checked.
            conn.getResponseCode();
            conn.disconnect();
        } catch (IOException e) {
            // A failure is only printed, and the event is neither retried nor kept.
            e.printStackTrace();
        }
    }
}
