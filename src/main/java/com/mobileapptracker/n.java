package com.mobileapptracker;

/**
 * Runnable that passes the captured device ID to the tracker's params unchanged.
 */
final class n implements Runnable {
    final MobileAppTracker b;
    final String a;

    n(MobileAppTracker tracker, String s) {
        b = tracker;
        a = s;
    }

    @Override
    public final void run() {
        b.params.setDeviceId(a);
    }
}
