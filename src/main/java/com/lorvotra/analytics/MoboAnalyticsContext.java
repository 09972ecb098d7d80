/*
 * Extends ContextBase with the MoboAnalytics instance that owns it.
 */
package com.lorvotra.analytics;

import android.content.Context;

import com.lorvotra.common.base.ContextBase;

final class MoboAnalyticsContext extends ContextBase {

    final MoboAnalytics analytics;

    MoboAnalyticsContext(MoboAnalytics analytics, Context context) {
        super(context);
        this.analytics = analytics;
    }
}
