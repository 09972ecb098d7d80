/*
 * Queued by setEventContentId. On the tracker's executor the value is stored under content_id,
 * replacing any earlier value.
 */
package com.mobileapptracker;

/**
 * Runnable that sets the captured event content ID on the tracker's params.
 */
final class SetEventContentIdTask implements Runnable {
    final MobileAppTracker b;
    final String a;

    SetEventContentIdTask(MobileAppTracker tracker, String s) {
        b = tracker;
        a = s;
    }

    @Override
    public final void run() {
        b.params.setEventContentId(a);
    }
}
