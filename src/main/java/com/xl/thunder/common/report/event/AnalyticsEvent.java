package com.xl.thunder.common.report.event;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics event: a category (the event id), an action and its parameters in the order added.
 */
public final class AnalyticsEvent {
    public final String category;
    public final String action;
    public final Map<String, Object> params = new LinkedHashMap<>();

    AnalyticsEvent(String category, String action) {
        this.category = category;
        this.action = action;
    }

    public AnalyticsEvent add(String key, Object value) {
        params.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return category + "/" + action + " " + params;
    }
}
