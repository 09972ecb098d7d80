package com.mobileapptracker;

final class z implements Runnable {
    final MobileAppTracker b;
    final String a;

    z(MobileAppTracker tracker, String s) {
        b = tracker;
        a = s;
    }

    @Override
    public final void run() {
        // Calls a with the captured string, amount 0.0 and current currency, other arguments null.
        b.a(a, null, 0.0, b.getCurrencyCode(), null, null, null);
    }
}
