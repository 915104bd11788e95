/*
 * Lets NavItemManager set the divider and add items to a bottom bar.
 */
package com.brinelin.gosticker.main.home.bottomnav;

import android.content.Context;

final class BottomNavContract {

  interface BottomNavHost {

    void setDividerLine(Context context) ;

    void addItem(NavItemView item);
  }

}
