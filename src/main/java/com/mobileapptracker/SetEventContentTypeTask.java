/*
 * Queued by setEventContentType. On the tracker's executor the value is stored under content_type,
 * replacing any earlier value.
 */
package com.mobileapptracker;

/**
 * Runnable that sets the captured event content type on the tracker's params.
 */
final class SetEventContentTypeTask implements Runnable {
    final MobileAppTracker b;
    final String a;

    SetEventContentTypeTask(MobileAppTracker tracker, String s) {
        b = tracker;
        a = s;
    }

    @Override
    public final void run() {
        b.params.setEventContentType(a);
    }
}
