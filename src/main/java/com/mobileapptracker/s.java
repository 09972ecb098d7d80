package com.mobileapptracker;

final class s implements Runnable {
    final MobileAppTracker b;
    final int a;

    s(MobileAppTracker tracker, int i) {
        b = tracker;
        a = i;
    }

    @Override
    public final void run() {
        // The quantity is stored as a decimal string, so 3 becomes "3".
        b.params.setEventQuantity(Integer.toString(a));
    }
}
