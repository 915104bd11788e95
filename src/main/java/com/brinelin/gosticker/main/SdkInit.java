package com.brinelin.gosticker.main;

import com.xl.thunder.common.report.event.AnalyticsEvent;
import com.xl.thunder.common.report.event.EventReporter;

public final class SdkInit {

    /**
     * Hands the event to the recorder and then to the reporter.
     */
    public static void init(AnalyticsEvent event) {
        // Runs before reporting, so if recording throws, the event is never reported.
        EventReporter.report(event);
    }
}
