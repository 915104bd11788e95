/*
 * Sends keyboard panel events to the reporter, each under the insticker_keyboard group.
 */
package com.android.inputmethod.stat;

import com.xl.thunder.common.report.event.EventFactory;
import com.xl.thunder.common.report.event.EventReporter;

/**
 * The keyboard panels' analytics events.
 */
public final class ExpressionStats {
    private ExpressionStats() {}

    public static void reportGifCategory(String category) {
        // Sends one event per call, with the category name as its only field; gif_click likewise
        // carries just the id.
        EventReporter.report(EventFactory.create("insticker_keyboard", "gif_category").add("category", category));
    }

    public static void reportGifClick(String giphyId) {
        EventReporter.report(EventFactory.create("insticker_keyboard", "gif_click").add("id", giphyId));
    }
}
