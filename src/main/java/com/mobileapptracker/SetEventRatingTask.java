/*
 * Queued by setEventRating. On the tracker's executor it stores the rating as text under rating
 * for later measured events.
 */
package com.mobileapptracker;

final class SetEventRatingTask implements Runnable {
    final MobileAppTracker b;
    final float a;

    SetEventRatingTask(MobileAppTracker tracker, float f) {
        b = tracker;
        a = f;
    }

    @Override
    public final void run() {
        // Float.toString gives "4.5" for 4.5f and "3.0" for 3f.
        b.params.setEventRating(Float.toString(a));
    }
}
