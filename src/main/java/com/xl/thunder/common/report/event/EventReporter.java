package com.xl.thunder.common.report.event;

import android.util.Log;

/**
 * Stand-in for the analytics service, which can't be had here: each event goes to the log.
 */
public final class EventReporter {
    private EventReporter() {}

    public static void report(AnalyticsEvent event) {
        Log.i("Analytics", String.valueOf(event));
    }
}
