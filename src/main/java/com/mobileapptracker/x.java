package com.mobileapptracker;

/**
 * Runnable that sets the captured text as event attribute 1.
 */
final class x implements Runnable {
    final MobileAppTracker b;
    final String a;

    x(MobileAppTracker tracker, String s) {
        b = tracker;
        a = s;
    }

    @Override
    public final void run() {
        b.params.setEventAttribute1(a);
    }
}
