/*
 * Creates its MoboAnalyticsContext at construction, passing itself and the Android context, and
 * keeps it in a package-visible field.
 */
package com.lorvotra.analytics;

import android.content.Context;

/**
 * Analytics entry point; works in its own MoboAnalyticsContext.
 */
public final class MoboAnalytics {

    final MoboAnalyticsContext context;

    public MoboAnalytics(Context context) {
        this.context = new MoboAnalyticsContext(this, context);
    }
}
