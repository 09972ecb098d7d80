/*
 * Queued by setEventSearchString. When it runs, the text is stored under search_string and sent
 * with each later measure until replaced.
 */
package com.mobileapptracker;

/**
 * Runnable that sets the captured search string on the tracker's params.
 */
final class SetEventSearchStringTask implements Runnable {
    final MobileAppTracker b;
    final String a;

    SetEventSearchStringTask(MobileAppTracker tracker, String s) {
        b = tracker;
        a = s;
    }

    @Override
    public final void run() {
        b.params.setEventSearchString(a);
    }
}
