package com.mobileapptracker;

final class u_2 implements Runnable {
    final MobileAppTracker b;
    final float a;

    u_2(MobileAppTracker tracker, float f) {
        b = tracker;
        a = f;
    }

    @Override
    public final void run() {
        // Float.toString gives "4.5" for 4.5f and "3.0" for 3f.
        b.params.setEventRating(Float.toString(a));
    }
}
