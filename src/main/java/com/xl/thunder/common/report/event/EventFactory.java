package com.xl.thunder.common.report.event;

public final class EventFactory {
    private EventFactory() {}

    public static AnalyticsEvent create(String category, String action) {
        return new AnalyticsEvent(category, action);
    }
}
