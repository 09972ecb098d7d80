/*
 * Queued by setAndroidId. It runs on the tracker's executor and stores the value under android_id,
 * replacing any earlier value, null included.
 */
package com.mobileapptracker;

/**
 * Runnable that stores the captured Android ID into the tracker's params when run.
 */
final class SetAndroidIdTask implements Runnable {
    final MobileAppTracker b;
    final String a;

    SetAndroidIdTask(MobileAppTracker tracker, String s) {
        b = tracker;
        a = s;
    }

    @Override
    public final void run() {
        b.params.setAndroidId(a);
    }
}
