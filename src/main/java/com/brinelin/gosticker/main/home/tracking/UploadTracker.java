/*
 * Sends upload-flow analytics to EventReporter; preview and edit page clicks each become an
 * insticker_upload event carrying the click id.
 */
package com.brinelin.gosticker.main.home.tracking;

import com.xl.thunder.common.report.event.AnalyticsEvent;
import com.xl.thunder.common.report.event.EventFactory;
import com.xl.thunder.common.report.event.EventReporter;

/**
 * Every upload event is sent to EventReporter.
 */
public final class UploadTracker {

  public static void track(AnalyticsEvent event) {
    EventReporter.report(event);
  }

  /**
   * Example: trackPreviewClick("c9") reports insticker_upload/preview_page_click with clickid c9.
   */
  public static void trackPreviewClick(String clickId) {
    AnalyticsEvent event = EventFactory.create("insticker_upload", "preview_page_click");
    event.add("clickid", clickId);
    track(event);
  }

  public static void trackEditClick(String clickId) {
    AnalyticsEvent event = EventFactory.create("insticker_upload", "edit_page_click");
    event.add("clickid", clickId);
    track(event);
  }

}
