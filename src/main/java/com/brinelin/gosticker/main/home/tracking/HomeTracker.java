package com.brinelin.gosticker.main.home.tracking;

import com.xl.thunder.common.report.event.AnalyticsEvent;
import com.xl.thunder.common.report.event.EventFactory;
import com.xl.thunder.common.report.event.EventReporter;
import com.xl.thunder.common.report.stat.StatReporter;

/**
 * Home page analytics. Every event is sent to both EventReporter and StatReporter.
 */
public final class HomeTracker {

  public static void track(AnalyticsEvent event) {
    EventReporter.report(event);
    StatReporter.report(event);
  }

  public static void trackTopicShow(String tabTag, String id, String title, String size,
      String type, boolean isAdd) {
    track(buildTopicEvent("insticker_homepage", "home_topic_show", tabTag, id, title, size, type,
        isAdd));
  }

  /**
   * A click event has the same fields as a show event plus clickid.
   */
  public static void trackTopicClick(String tabTag, String id, String title, String size,
      String type, boolean isAdd, String clickId) {
    AnalyticsEvent event = buildTopicEvent("insticker_homepage","home_topic_click", tabTag, id, title, size, type,
        isAdd);
    event.put("clickid", clickId);
    track(event);
  }

  /**
   * The from and clickid values are put into the event as given.
   */
  public static void trackAddFailClick(String from, String clickId) {
    AnalyticsEvent analyticsEvent = EventFactory.create("insticker_add", "add_fail_popup_click");
    analyticsEvent.put("from", from);
    analyticsEvent.put("clickid", clickId);
    track(analyticsEvent);
  }

  public static void trackSetEvent(String id) {
    track(EventFactory.create("insticker_set", id));
  }

  /**
   * Public builder without tabid, for events not tied to a tab. The caller must send the result
   * itself.
   */
  public static AnalyticsEvent buildItemEvent(String key, String keyValue, String id,
      String title, String size, String type, boolean isAdd) {
    AnalyticsEvent event = EventFactory.create(key, keyValue);
    event.put("id", id);
    event.put("title", title);
    event.put("size", size);
    event.put("type", type);
    // The flag is sent as 1 or 0, not as a boolean. For example, isAdd true gives is_add 1.
    event.put("is_add", isAdd ? 1 : 0);
    return event;
  }

  /**
   * Same fields as buildItemEvent plus tabid, which is put first.
   */
  private static AnalyticsEvent buildTopicEvent(String key, String keyValue, String tag, String id, String title,
      String size, String type, boolean isAdd) {
    AnalyticsEvent event = EventFactory.create(key, keyValue);
    event.put("tabid", tag);
    event.put("id", id);
    event.put("title", title);
    event.put("size", size);
    event.put("type", type);
    event.put("is_add", isAdd ? 1 : 0);
    return event;
  }

}
