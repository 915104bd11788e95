package com.brinelin.gosticker.main.setup;

import com.xl.thunder.common.report.event.AnalyticsEvent;
import com.xl.thunder.common.report.event.EventFactory;
import com.xl.thunder.common.report.event.EventReporter;

/**
 * Analytics for the setup flow. Every event here uses the category "insticker_guidance".
 */
public final class GuidanceLogger {

    /**
     * the page "select keyboard" shown
     */
    public static void logTypewritingPageShown() {
        // analysis log
        logEvent(EventFactory.create("insticker_guidance", "select_typewriting_page_show"));
    }

    /**
     * set typewriting success.
     */
    public static void logTypewritingSuccess() {
        // analysis log
        logEvent(EventFactory.create("insticker_guidance", "setting_typewriting_success"));
    }

    /**
     * Each event is reported through EventReporter.
     */
    static void logEvent(AnalyticsEvent event) {
        EventReporter.report(event);
    }

}
