/*
 * Holds tracker parameters as a map from name to value. Each setter writes one fixed key, so a
 * later call for the same parameter replaces the earlier value. The LinkedHashMap keeps
 * first-insertion order, which is the order MobileAppTracker.measure copies them into its request.
 */
package com.mobileapptracker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The tracker's parameters, each kept under its parameter's name and sent with every measured event.
 */
final class MATParameters {
    /**
     * Values may be null; measure skips null entries when it builds the form body.
     */
    final Map<String, String> values = new LinkedHashMap<String, String>();

    void setAndroidId(String s) { values.put("android_id", s); }
    void setAppAdTrackingEnabled(String s) { values.put("app_ad_tracking", s); }
    void setCurrencyCode(String s) { values.put("currency_code", s); }
    void setDeviceId(String s) { values.put("device_id", s); }
    void setEventContentType(String s) { values.put("content_type", s); }
    void setEventContentId(String s) { values.put("content_id", s); }
    void setEventLevel(String s) { values.put("level", s); }
    void setEventQuantity(String s) { values.put("quantity", s); }
    void setEventSearchString(String s) { values.put("search_string", s); }
    void setEventRating(String s) { values.put("rating", s); }
    void setEventDate1(String s) { values.put("date1", s); }
    void setEventDate2(String s) { values.put("date2", s); }
    void setEventAttribute1(String s) { values.put("attribute_sub1", s); }
    void setEventAttribute2(String s) { values.put("attribute_sub2", s); }
}
