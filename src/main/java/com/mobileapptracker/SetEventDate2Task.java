/*
 * Queued by setEventDate2. On the tracker's executor it stores the date as whole Unix seconds, in
 * text, under date2 for every later measure.
 */
package com.mobileapptracker;

import java.util.Date;

final class SetEventDate2Task implements Runnable {
    final MobileAppTracker b;
    final Date a;

    SetEventDate2Task(MobileAppTracker tracker, Date date) {
        b = tracker;
        a = date;
    }

    @Override
    public final void run() {
        // Milliseconds are truncated to whole seconds, so 12345 ms becomes "12".
        b.params.setEventDate2(Long.toString(a.getTime() / 1000L));
    }
}
