package com.brinelin.gosticker.main;

import com.xl.thunder.common.analytics.event.AnalyticsEvent;
import com.xl.thunder.common.analytics.event.EventRecorder;
import com.xl.thunder.common.analytics.report.EventReporter;

public final class SdkInit {

    /**
     * Hands the event to the recorder and then to the reporter.
     */
    public static void init(AnalyticsEvent event) {
        // Runs before reporting, so if recording throws, the event is never reported.
        EventRecorder.record(event);
        EventReporter.report(event);
    }
}
