/*
 * Queued by setEventAttribute2. When it runs, the text is stored under attribute_sub2 and sent
 * with each later measure until replaced.
 */
package com.mobileapptracker;

/**
 * Runnable that sets the captured text as event attribute 2.
 */
final class SetEventAttribute2Task implements Runnable {
    final MobileAppTracker b;
    final String a;

    SetEventAttribute2Task(MobileAppTracker tracker, String s) {
        b = tracker;
        a = s;
    }

    @Override
    public final void run() {
        b.params.setEventAttribute2(a);
    }
}
