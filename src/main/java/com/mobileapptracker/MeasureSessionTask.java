/*
 * Runnable queued by measureSession. It runs on the tracker's single executor, so a session is
 * measured only after every earlier queued setter has been applied.
 */
package com.mobileapptracker;

final class MeasureSessionTask implements Runnable {
    final MobileAppTracker a;

    MeasureSessionTask(MobileAppTracker tracker) {
        a = tracker;
    }

    @Override
    public final void run() {
        // Clears notifiedPool first, then calls measure with "session", amount 0.0, currency and ref ID.
        a.notifiedPool = false;
        a.measure("session", null, 0.0, a.getCurrencyCode(), a.getRefId(), null, null);
    }
}
