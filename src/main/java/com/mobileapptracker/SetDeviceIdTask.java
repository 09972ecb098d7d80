/*
 * Queued by setDeviceId and run on the tracker's executor. The value is stored under device_id and
 * sent with every later measured event.
 */
package com.mobileapptracker;

/**
 * Runnable that passes the captured device ID to the tracker's params unchanged.
 */
final class SetDeviceIdTask implements Runnable {
    final MobileAppTracker b;
    final String a;

    SetDeviceIdTask(MobileAppTracker tracker, String s) {
        b = tracker;
        a = s;
    }

    @Override
    public final void run() {
        b.params.setDeviceId(a);
    }
}
