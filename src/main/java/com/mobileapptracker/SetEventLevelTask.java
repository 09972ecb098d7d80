/*
 * Queued by setEventLevel. It stores the level as decimal text under level, so -2 becomes "-2".
 */
package com.mobileapptracker;

final class SetEventLevelTask implements Runnable {
    final MobileAppTracker b;
    final int a;

    SetEventLevelTask(MobileAppTracker tracker, int i) {
        b = tracker;
        a = i;
    }

    @Override
    public final void run() {
        b.params.setEventLevel(Integer.toString(a));
    }
}
