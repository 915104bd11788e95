/*
 * A TabLayout that refuses to be linked to a ViewPager unless its tab mode is fixed. It tracks the
 * mode in a flag, which the constructors and setTabMode keep up to date. Two nested listeners link
 * tabs and pages by position: one moves the pager when a tab is chosen, and the other selects the
 * tab when a page is chosen. The second can be switched off with setBindViewPager. Neither
 * listener is registered here, so the caller must attach them.
 */
package com.xl.thunder.commonui.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 仅在MODE_FIXED模式下允许关联ViewPager的TabLayout，
 * 可通过setBindViewPager控制页面切换时是否联动选中Tab。
 */
public class CustomTabLayout extends TabLayout {
    private boolean fixedMode = false;
    /**
     * Read directly by TabPageChangeListener. It is true by default, so page changes select tabs
     * until it is turned off.
     */
    private boolean bindViewPager = true;

    public CustomTabLayout(Context context) {
        super(context);
        syncFixedMode();
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        syncFixedMode();
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        syncFixedMode();
    }

    private void syncFixedMode() {
        // Reads the mode the superclass settled on after its own attribute handling, so a mode set
        // in XML is reflected in the flag.
        fixedMode = MODE_FIXED == getTabMode();
    }

    @Override
    public void setTabMode(int mode) {
        super.setTabMode(mode);
        fixedMode = MODE_FIXED == mode;
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        // Checked before delegating, so a scrollable layout fails at once with
        // IllegalArgumentException instead of being linked.
        if (!fixedMode) {
            throw new IllegalArgumentException("You cannot use this method When mode is MODE_SCROLLABLE.");
        }

        super.setupWithViewPager(viewPager);
    }

    @Override
    public final void setupWithViewPager(ViewPager viewPager, boolean autoRefresh) {
        if (!fixedMode) {
            throw new IllegalArgumentException("You cannot use this method When mode is MODE_SCROLLABLE.");
        }

        super.setupWithViewPager(viewPager, autoRefresh);
    }

    public static final class ViewPagerTabSelectedListener implements OnTabSelectedListener {
        private ViewPager viewPager;

        public ViewPagerTabSelectedListener(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        @Override
        public final void onTabSelected(Tab tab) {
            int position = tab.getPosition();
            // Skipping when the pager already shows this position avoids a redundant smooth
            // scroll, for example when the tab was itself selected in response to a page change.
            if (viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position, true);
            }
        }

        @Override
        public void onTabUnselected(Tab tab) {

        }

        @Override
        public void onTabReselected(Tab tab) {

        }
    }

    public static class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        private CustomTabLayout tabLayout;

        public TabPageChangeListener(CustomTabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // A null layout, a turned-off binding, or a position with no tab (getTabAt returns
            // null) leaves the selection unchanged.
            if (tabLayout != null && tabLayout.bindViewPager) {
                Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
            }
        }

        @Override
        public final void onPageScrollStateChanged(int state) {

        }
    }

    public void setBindViewPager(boolean bindViewPager) {
        this.bindViewPager = bindViewPager;
    }
}
