package com.mobileapptracker;

/**
 * Runnable that stores the captured Android ID into the tracker's params when run.
 */
final class k implements Runnable {
    final MobileAppTracker b;
    final String a;

    k(MobileAppTracker tracker, String s) {
        b = tracker;
        a = s;
    }

    @Override
    public final void run() {
        b.params.setAndroidId(a);
    }
}
