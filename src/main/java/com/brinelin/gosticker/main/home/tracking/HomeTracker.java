/*
 * Builds home-page analytics events and passes each one to EventReporter. Topic events carry the
 * tab id plus package id, title, size, type and an is_add flag stored as 1 or 0; item events carry
 * the same fields without the tab id.
 */
package com.brinelin.gosticker.main.home.tracking;

import com.xl.thunder.common.report.event.AnalyticsEvent;
import com.xl.thunder.common.report.event.EventFactory;
import com.xl.thunder.common.report.event.EventReporter;

/**
 * Home page analytics. Every event is sent to EventReporter.
 */
public final class HomeTracker {

  public static void track(AnalyticsEvent event) {
    EventReporter.report(event);
  }

  public static void trackTopicShow(String tabTag, String id, String title, String size,
      String type, boolean isAdd) {
    track(buildTopicEvent("insticker_homepage", "home_topic_show", tabTag, id, title, size, type,
        isAdd));
  }

  /**
   * Example: trackTopicClick("create", "p1", "Cats", "2048", "online", false, "c9") reports
   * insticker_homepage/home_topic_click with tabid create, is_add 0 and clickid c9.
   */
  public static void trackTopicClick(String tabTag, String id, String title, String size,
      String type, boolean isAdd, String clickId) {
    AnalyticsEvent event = buildTopicEvent("insticker_homepage","home_topic_click", tabTag, id, title, size, type,
        isAdd);
    event.add("clickid", clickId);
    track(event);
  }

  /**
   * Records a tap on the add-failure popup, keyed by the from value and the click id.
   */
  public static void trackAddFailClick(String from, String clickId) {
    AnalyticsEvent analyticsEvent = EventFactory.create("insticker_add", "add_fail_popup_click");
    analyticsEvent.add("from", from);
    analyticsEvent.add("clickid", clickId);
    track(analyticsEvent);
  }

  public static void trackSetEvent(String id) {
    track(EventFactory.create("insticker_set", id));
  }

  /**
   * Only builds the event; callers must pass it to track themselves.
   */
  public static AnalyticsEvent buildItemEvent(String key, String keyValue, String id,
      String title, String size, String type, boolean isAdd) {
    AnalyticsEvent event = EventFactory.create(key, keyValue);
    event.add("id", id);
    event.add("title", title);
    event.add("size", size);
    event.add("type", type);
    event.add("is_add", isAdd ? 1 : 0);
    return event;
  }

  private static AnalyticsEvent buildTopicEvent(String key, String keyValue, String tag, String id, String title,
      String size, String type, boolean isAdd) {
    AnalyticsEvent event = EventFactory.create(key, keyValue);
    event.add("tabid", tag);
    event.add("id", id);
    event.add("title", title);
    event.add("size", size);
    event.add("type", type);
    event.add("is_add", isAdd ? 1 : 0);
    return event;
  }

}
