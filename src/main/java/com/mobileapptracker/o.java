package com.mobileapptracker;

final class o implements Runnable {
    final MobileAppTracker a;

    o(MobileAppTracker tracker) {
        a = tracker;
    }

    @Override
    public final void run() {
        // Clears notifiedPool first, then calls a with "session", amount 0.0, currency and ref ID.
        a.notifiedPool = false;
        a.a("session", null, 0.0, a.getCurrencyCode(), a.getRefId(), null, null);
    }
}
