/*
 * Tag strings for the three bottom tabs; TAGS fixes the order in which they are built.
 */
package com.brinelin.gosticker.main.home.bottomnav;

public final class NavTags {

  static final String TAG_STICKER = "sticker";

  static final String TAG_THEME = "theme";

  static final String TAG_SETTINGS = "settings";

  static final String[] TAGS = new String[] { TAG_STICKER, TAG_THEME, TAG_SETTINGS };

}
