/*
 * A single bottom-bar tab: an inflated title, icon and red dot, plus the tag used to match it to a
 * fragment.
 */
package com.brinelin.gosticker.main.home.bottomnav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.whatsapp.sticker.keyboard.R;

public final class NavItemView extends RelativeLayout {

  private String navTag;

  private TextView titleView;

  private ImageView iconView;

  private View redDotView;

  public NavItemView(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.bottom_navigation_view, this);
    titleView = findViewById(R.id.tv_item_title);
    iconView = findViewById(R.id.iv_bottom_view_icon);
    redDotView = findViewById(R.id.iv_red_dot);
  }

  /**
   * Returns this so setTitle and setIcon can be chained.
   */
  public NavItemView setTitle(String title) {
    titleView.setText(title);
    return this;
  }

  public NavItemView setIcon(int resId) {
    iconView.setImageResource(resId);
    return this;
  }

  /**
   * Sets the selected state on title and icon so selector icons can switch appearance; the item
   * view itself is not marked selected.
   */
  public void setChecked(boolean checked) {
    titleView.setSelected(checked);
    iconView.setSelected(checked);
  }

  public void setRedDotVisibility(int visibility) {
    redDotView.setVisibility(visibility);
  }

  public void setNavTag(String navTag) {
    this.navTag = navTag;
  }

  /**
   * Null until setNavTag is called, in which case setSelection always unchecks the item.
   */
  public String getNavTag() {
    return navTag;
  }
}
