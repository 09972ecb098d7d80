/*
 * Runnable queued by measureAction. Because it runs on the tracker's single executor, the event it
 * measures sees every setter queued before it.
 */
package com.mobileapptracker;

final class MeasureActionTask implements Runnable {
    final MobileAppTracker b;
    final String a;

    MeasureActionTask(MobileAppTracker tracker, String s) {
        b = tracker;
        a = s;
    }

    @Override
    public final void run() {
        // Calls measure with the captured string, amount 0.0 and current currency, other arguments null.
        b.measure(a, null, 0.0, b.getCurrencyCode(), null, null, null);
    }
}
