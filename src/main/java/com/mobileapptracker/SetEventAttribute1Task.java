/*
 * Queued by setEventAttribute1. When it runs, the text is stored under attribute_sub1 and sent
 * with each later measure until replaced.
 */
package com.mobileapptracker;

/**
 * Runnable that sets the captured text as event attribute 1.
 */
final class SetEventAttribute1Task implements Runnable {
    final MobileAppTracker b;
    final String a;

    SetEventAttribute1Task(MobileAppTracker tracker, String s) {
        b = tracker;
        a = s;
    }

    @Override
    public final void run() {
        b.params.setEventAttribute1(a);
    }
}
