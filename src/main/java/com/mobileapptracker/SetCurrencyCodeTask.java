/*
 * Queued by setCurrencyCode. On the tracker's executor it stores the code under currency_code,
 * which getCurrencyCode then supplies to every measure.
 */
package com.mobileapptracker;

final class SetCurrencyCodeTask implements Runnable {
    final MobileAppTracker b;
    final String a;

    SetCurrencyCodeTask(MobileAppTracker tracker, String s) {
        b = tracker;
        a = s;
    }

    @Override
    public final void run() {
        // A null or empty code is replaced with "USD" before storing.
        if (a != null && !a.equals("")) {
            b.params.setCurrencyCode(a);
        } else {
            b.params.setCurrencyCode("USD");
        }
    }
}
