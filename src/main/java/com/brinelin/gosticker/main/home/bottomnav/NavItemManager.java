/*
 * Builds the bar's tab items in NavTags.TAGS order, caching each view by tag and giving it to the
 * host after the divider is set.
 */
package com.brinelin.gosticker.main.home.bottomnav;

import android.content.Context;

import com.whatsapp.sticker.keyboard.R;

import java.util.HashMap;

public final class NavItemManager {

  private BottomNavContract.BottomNavHost host;

  private HashMap<String, NavItemView> items = new HashMap<>();

  NavItemManager(BottomNavContract.BottomNavHost host) {
    this.host = host;
  }

  public void attach(Context context) {
    host.setDividerLine(context);
    // Items are added in the order sticker, theme, settings.
    for (String navTag : NavTags.TAGS) {
      // A view cached under the tag is rebound instead of rebuilt.
      NavItemView itemView = items.get(navTag);
      if (itemView == null) {
        itemView = new NavItemView(context);
      }
      bindNavItem(context, navTag, itemView);
      items.put(navTag, itemView);
      host.addItem(itemView);
    }
  }

  /**
   * Fills in the title string and selector icon for a tag; any tag outside the three known ones
   * throws IllegalArgumentException.
   */
  private static void bindNavItem(Context context, String navTag, NavItemView itemView) {
    String title;
    int iconResId;
    switch (navTag) {
      case NavTags.TAG_STICKER:
        title = context.getString(R.string.nav_title_sticker);
        iconResId = R.drawable.bottom_nav_sticker_selector;
        break;
      case NavTags.TAG_THEME:
        title = context.getString(R.string.nav_title_theme);
        iconResId = R.drawable.bottom_nav_theme_selector;
        break;
      case NavTags.TAG_SETTINGS:
        title = context.getString(R.string.nav_title_settings);
        iconResId = R.drawable.bottom_nav_settings_selector;
        break;
      default:
        throw new IllegalArgumentException("NAV_TAG without this tag");
    }
    // setNavTag returns void, so it has to end the chain.
    itemView.setTitle(title)
        .setIcon(iconResId)
        .setNavTag(navTag);
  }

}
