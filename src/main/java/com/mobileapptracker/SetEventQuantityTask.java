/*
 * Queued by setEventQuantity. On the tracker's executor it stores the count under quantity, where
 * later measures pick it up.
 */
package com.mobileapptracker;

final class SetEventQuantityTask implements Runnable {
    final MobileAppTracker b;
    final int a;

    SetEventQuantityTask(MobileAppTracker tracker, int i) {
        b = tracker;
        a = i;
    }

    @Override
    public final void run() {
        // The quantity is stored as a decimal string, so 3 becomes "3".
        b.params.setEventQuantity(Integer.toString(a));
    }
}
