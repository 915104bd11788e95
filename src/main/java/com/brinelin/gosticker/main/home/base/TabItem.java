/*
 * Describes one home tab: a key, a title, the provider of its fragment, and an index that starts
 * at -1.
 */
package com.brinelin.gosticker.main.home.base;

public final class TabItem {

  public TabItem(String key, CharSequence title, FragmentProvider handler) {
    this.key = key;
    this.title = title;
    index = -1;
    source = handler;
  }

  public String key;

  public CharSequence title;

  public int index;

  public FragmentProvider source;
}
