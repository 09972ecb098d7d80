/*
 * Queued by setAppAdTrackingEnabled. On the tracker's executor it turns the flag into text and
 * stores it under app_ad_tracking, which goes with every later measure.
 */
package com.mobileapptracker;

final class SetAppAdTrackingEnabledTask implements Runnable {
    final MobileAppTracker b;
    final boolean a;

    SetAppAdTrackingEnabledTask(MobileAppTracker tracker, boolean z) {
        b = tracker;
        a = z;
    }

    @Override
    public final void run() {
        // Enabled is stored as the string "1", disabled as "0".
        if (a) {
            b.params.setAppAdTrackingEnabled(Integer.toString(1));
        } else {
            b.params.setAppAdTrackingEnabled(Integer.toString(0));
        }
    }
}
