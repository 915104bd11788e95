/*
 * Sends analytics events for the sticker detail page. Each method has HomeTracker build an item
 * event under the "insticker_stickerdetail" category, adds page-specific fields and passes the
 * event to EventReporter. The two methods share no state and can be called in any order.
 */
package com.brinelin.gosticker.sticker.report;

import com.brinelin.gosticker.main.home.tracking.HomeTracker;
import com.xl.thunder.common.report.event.EventReporter;
import com.xl.thunder.common.report.event.AnalyticsEvent;

public final class StickerDetailReporter {
    public static void reportShow(String pageId, String itemModule, String itemId, String packageId, String packType, boolean isDownloaded) {
        // Every field describing the item is handled by HomeTracker; this method adds only the
        // originating page under "from".
        AnalyticsEvent event = HomeTracker.buildItemEvent("insticker_stickerdetail", "stickerdetail_show", itemModule, itemId, packageId, packType, isDownloaded);
        event.add("from", pageId);
        EventReporter.report(event);
    }

    /**
     * Same as reportShow, except for the event name and an extra "clickid" field that records
     * which element was clicked.
     */
    public static void reportClick(String pageId, String itemModule, String itemId, String packageId, String packType, boolean isDownloaded, String value) {
        AnalyticsEvent event = HomeTracker.buildItemEvent("insticker_stickerdetail", "stickerdetail_click", itemModule, itemId, packageId, packType, isDownloaded);
        event.add("clickid", value);
        event.add("from", pageId);
        EventReporter.report(event);
    }
}
