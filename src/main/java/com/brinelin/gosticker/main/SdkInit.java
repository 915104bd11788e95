/*
 * Provides one static entry point that passes an analytics event straight to EventReporter.report.
 */
package com.brinelin.gosticker.main;

import com.xl.thunder.common.report.event.AnalyticsEvent;
import com.xl.thunder.common.report.event.EventReporter;

public final class SdkInit {

    /**
     * Hands the event to the reporter.
     */
    public static void init(AnalyticsEvent event) {
        EventReporter.report(event);
    }
}
