package com.brinelin.gosticker.main.home.tracking;

/**
 * Data tracking client, responsible for getting tab tag.
 */
public interface HomeTrackListener {

  void onTrack(String id, String title, String size, String type, boolean isAdd, String clickId);

  /**
   * Returned value is sent as tabid in topic click events.
   */
  String getTag();

}
