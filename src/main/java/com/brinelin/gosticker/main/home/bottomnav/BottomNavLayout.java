/*
 * Builds a bottom tab bar and switches the main tab fragments. Construction inflates the bar and
 * hands itself to NavItemManager, which calls back setDividerLine and then addItem for each tab;
 * item clicks return to onClick and go to the OnNavClickListener. showFragment creates or reuses a
 * fragment per tag through FragmentRegistry, hides the three known tabs, adds or shows the chosen
 * one in one transaction, then checks the matching item and records its tag.
 */
package com.brinelin.gosticker.main.home.bottomnav;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brinelin.gosticker.main.FragmentRegistry;
import com.brinelin.gosticker.main.MainTabFragment;
import com.brinelin.gosticker.main.home.base.PageHostFragment;
import com.brinelin.gosticker.main.settings.SettingsFragment;
import com.brinelin.gosticker.main.theme.ThemeTabFragment;
import com.whatsapp.sticker.keyboard.R;

public class BottomNavLayout extends RelativeLayout implements View.OnClickListener,
    BottomNavContract.BottomNavHost {

  private LinearLayout container;

  private View dividerView;

  private OnNavClickListener navClickListener;

  private String checkedTag;

  /**
   * Built during field initialization with this as host, but used only in init once dividerView
   * and container are found.
   */
  private NavItemManager itemManager = new NavItemManager(this);

  public BottomNavLayout(Context context) {
    super(context);
    init(context);
  }

  public BottomNavLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  /**
   * Both views must be looked up before attach, because attach at once calls setDividerLine and
   * addItem, which use dividerView and container.
   */
  private void init(Context context) {
    LayoutInflater.from(context).inflate(R.layout.bottom_navigation_bar, this);
    dividerView = findViewById(R.id.view_line);
    container = findViewById(R.id.ll_bottom_item_view_container);

    itemManager.attach(context);
  }

  @Override public void setDividerLine(Context context) {
    Resources resources = context.getResources();
    // The getColor form that takes a theme exists from API 23; older versions use the one-argument
    // form. The height of 1 below is in pixels.
    dividerView.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        ? resources.getColor(R.color.commonui_divider_line_color, null)
        : resources.getColor(R.color.commonui_divider_line_color));
    LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
    dividerView.setLayoutParams(lineParams);
  }

  @Override public void addItem(NavItemView itemView) {
    LinearLayout.LayoutParams containerParams =
        new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    // Weight 1 on every item splits the row's leftover width evenly among the tabs.
    containerParams.weight = 1;
    itemView.setGravity(Gravity.CENTER);
    container.setOrientation(LinearLayout.HORIZONTAL);
    container.addView(itemView, containerParams);
    // Routes item clicks to onClick, where the cast to NavItemView holds because only items added
    // here get this listener.
    itemView.setOnClickListener(this);
  }

  @Override public void onClick(View view) {
    NavItemView navItemView = (NavItemView) view;
    // With no listener set, taps are ignored; this method does not switch fragments itself.
    if (navClickListener != null) {
      navClickListener.onNavItemClick(navItemView);
    }
  }

  /**
   * Returns the fragment for tag, or null for a tag other than the three known ones, in which case
   * nothing changes. A fragment already visible is returned with no transaction or selection
   * change.
   */
  public PageHostFragment showFragment(FragmentManager fragmentManager, String tag,
      FragmentRegistry mFragmentRegistry) {
    PageHostFragment fragment = mFragmentRegistry.primaryFragments.get(tag);
    if (fragment == null) {
      // Tag must not be null here, since switching on a null String throws NullPointerException.
      switch (tag) {
        case NavTags.TAG_STICKER:
          fragment = MainTabFragment.newInstance();
          break;
        case NavTags.TAG_THEME:
          fragment = ThemeTabFragment.newInstance();
          break;
        case NavTags.TAG_SETTINGS:
          fragment = SettingsFragment.newInstance();
          break;
        default:
          break;
      }
      if (tag != null && fragment != null) {
        mFragmentRegistry.primaryFragments.put(tag, fragment);
      }
    }
    if (fragmentManager != null && fragment != null) {
      if (fragment.isVisible()) {
        return fragment;
      }
      try {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Hiding all three known tabs first leaves only the chosen one visible after commit.
        Fragment stickerFragment = fragmentManager.findFragmentByTag(NavTags.TAG_STICKER);
        if (stickerFragment != null) {
          fragmentTransaction.hide(stickerFragment);
          stickerFragment.setUserVisibleHint(false);
        }
        Fragment themeFragment = fragmentManager.findFragmentByTag(NavTags.TAG_THEME);
        if (themeFragment != null) {
          fragmentTransaction.hide(themeFragment);
          themeFragment.setUserVisibleHint(false);
        }
        Fragment settingsFragment = fragmentManager.findFragmentByTag(NavTags.TAG_SETTINGS);
        if (settingsFragment != null) {
          fragmentTransaction.hide(settingsFragment);
          settingsFragment.setUserVisibleHint(false);
        }
        // secondaryFragments records which fragments were already added: the first call for a tag
        // adds it to fl_main_container, later calls only show it again.
        PageHostFragment hostFragment = mFragmentRegistry.secondaryFragments.get(tag);
        if (hostFragment == null) {
          fragmentTransaction.add(R.id.fl_main_container, fragment, tag);
          if (!TextUtils.isEmpty(tag) && fragment != null) {
            mFragmentRegistry.secondaryFragments.put(tag, fragment);
          }
        } else {
          fragmentTransaction.show(hostFragment);
          hostFragment.setUserVisibleHint(true);
        }
        // Selection and checkedTag change only when the commit succeeds; any exception is printed
        // and swallowed, and the fragment is still returned.
        fragmentTransaction.commit();
        setSelection(tag);
        checkedTag = tag;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return fragment;
  }

  private void setSelection(String selectedTag) {
    // Treats child index 1 of this layout as the item row and casts each of its children to
    // NavItemView. For example, selecting "theme" checks the middle item and unchecks sticker and
    // settings.
    ViewGroup container = (ViewGroup) getChildAt(1);
    for (int i = 0; i < container.getChildCount(); i++) {
      NavItemView navItemView = (NavItemView) container.getChildAt(i);
      if (selectedTag.equals(navItemView.getNavTag())) {
        navItemView.setChecked(true);
      } else {
        navItemView.setChecked(false);
      }
    }
  }

  /**
   * Null until the first showFragment call that commits.
   */
  public String getCheckedItemTag() {
    return checkedTag;
  }

  public void setOnNavClickListener(OnNavClickListener onNavClickListener) {
    this.navClickListener = onNavClickListener;
  }

  public interface OnNavClickListener {
    void onNavItemClick(NavItemView itemView);
  }
}
