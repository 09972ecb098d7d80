package com.mobileapptracker;

final class r implements Runnable {
    final MobileAppTracker b;
    final int a;

    r(MobileAppTracker tracker, int i) {
        b = tracker;
        a = i;
    }

    @Override
    public final void run() {
        b.params.setEventLevel(Integer.toString(a));
    }
}
