/*
 * Hosts a ViewPager of three pages (feature, create, mine) under a fixed-mode tab bar and keeps
 * the tabs and pager in step. onCreateView builds the adapter and registers the pages. It then
 * wires pager-to-tab and tab-to-pager listeners, adds one tab per page and finally applies the
 * stored tab index. selectTab records an index even before the pager exists, so onCreateView can
 * apply it later. Visibility and hidden-state changes reach whichever page is current through
 * getCurrentPage.
 */
package com.brinelin.gosticker.main;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinelin.gosticker.main.home.base.PageFragment;
import com.brinelin.gosticker.main.home.base.PageHostFragment;
import com.brinelin.gosticker.main.home.base.TabItem;
import com.brinelin.gosticker.main.home.mine.MineFragment;
import com.brinelin.gosticker.ui.TabLayoutHelper;
import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.util.NetworkUtils;
import com.xl.thunder.commonui.widget.CustomTabLayout;
import com.xl.thunder.commonui.widget.ToastUtils;

public class MainTabFragment extends PageHostFragment {
    static final String TAG = "MainTabFragment";
    private View rootView;
    CustomTabLayout tabLayout;
    ViewPager viewPager;

    public static MainTabFragment newInstance() {
        MainTabFragment fragment = new MainTabFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    MainPagerAdapter pagerAdapter;
    /**
     * Index applied to the pager at the end of onCreateView; selectTab overwrites it, so a call
     * made before the view exists still takes effect once the pager is built.
     */
    private int selectedTab = MainPagerAdapter.PageCounter.count;

    public MainTabFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_tab, container, false);
        final View view = rootView;
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        //add pages
        final MainPagerAdapter adapter = pagerAdapter;
        // Page order here fixes the page indices: feature is 0, create is 1, mine is 2. Tabs are
        // later built in the same order.
        adapter.pageItems.add(new TabItem("feature".toString(), "feature", new MainPagerAdapter.FeatureFragmentFactory()));
        adapter.pageItems.add(new TabItem("create".toString(), "create", new MainPagerAdapter.CreateFragmentFactory()));
        adapter.pageItems.add(new TabItem("mine".toString(), "mine", new MainPagerAdapter.MineFragmentFactory()));
        // Registered through a static setter rather than on this instance; the callback switches
        // this fragment to page 0.
        MainPagerAdapter.setSharedState(new MineFragment.MineClickListener() {
            @Override
            public final void onMineClick() {
                selectTab(0);
            }
        });

        tabLayout = view.findViewById(R.id.tab_layout);

        viewPager = view.findViewById(R.id.view_pager);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.main_view_pager_page_margin));
        // The limit equals the page count, so with three pages every page stays retained instead
        // of being torn down when scrolled away.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        // The base listener moves the tab bar with the pager; this override also tells the
        // selected page fragment, if it is a PageFragment, which position it now holds.
        viewPager.addOnPageChangeListener(new CustomTabLayout.TabPageChangeListener(tabLayout) {
            @Override
            public final void onPageSelected(int position) {
                super.onPageSelected(position);
                final Fragment fragment = pagerAdapter.getItem(position);
                if (fragment instanceof PageFragment) {
                    ((PageFragment) fragment).onPageSelected(position);
                }
            }
        });
        tabLayout.setTabMode(CustomTabLayout.MODE_FIXED);
        //add tabs
        final CustomTabLayout tabs = this.tabLayout;
        final int count = pagerAdapter.getCount();
        final ViewPager pager = viewPager;
        // One tab per page, titled from the adapter's getPageTitle, so tab i always corresponds to
        // page i.
        if (pager != null && pager.getAdapter() != null) {
            for (int i = 0; i < count; i++) {
                tabs.addTab(tabs.newTab().setText(pager.getAdapter().getPageTitle(i)));
            }
        }
        // Together with the page-change listener above this gives two-way syncing: swiping selects
        // a tab, and tapping a tab moves the pager.
        tabLayout.addOnTabSelectedListener(new CustomTabLayout.ViewPagerTabSelectedListener(viewPager));
        //add custom tab view
        TabLayout tabLayout1 = this.tabLayout;
        // A null custom view on any tab ends the whole loop, not just that tab, so later tabs get no click
        // listener.
        for (int i = 0; i < tabLayout1.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout1.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.layout_home_tab_custom_view);
                if (tab.getCustomView() == null) {
                    break;
                }
                // The custom view's parent is the tab's own view, so the click listener covers the
                // whole tab and not just the inflated layout.
                View tabView = (View) tab.getCustomView().getParent();
                if (tabView != null) {
                    final int position = i;
                    tabView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            if (viewPager == null | pagerAdapter == null) {
                                return;
                            }
                            // Only a tap on the tab that is already current gets past this check;
                            // taps on other tabs return here.
                            int currentPosition = viewPager.getCurrentItem();
                            if (position != currentPosition) {
                                return;
                            }
                            PageFragment fragment = getCurrentPage();
                        }
                    });
                }
            }
        }
        TabLayoutHelper.fitTabsToWidth(tabLayout);
        // After any relayout, re-selects the tab matching the pager's current page so the tab
        // bar's selection follows the pager.
        tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (viewPager == null | tabLayout == null) {
                    return;
                }
                TabLayout.Tab tabPosition = tabLayout.getTabAt(viewPager.getCurrentItem());
                if (tabPosition != null) {
                    tabPosition.select();
                }
            }
        });
        selectTab(selectedTab);

        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showNoNetworkToast(getContext());
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The index is stored unconditionally; the pager moves only when it already exists, otherwise
     * onCreateView applies the stored value.
     */
    public final void selectTab(final int pageIndex) {
        selectedTab = pageIndex;
        if (viewPager != null) {
            viewPager.setCurrentItem(selectedTab);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the tab-width fitting again each time the fragment resumes, as is also done once in
        // onCreateView.
        TabLayoutHelper.fitTabsToWidth(tabLayout);
    }

    @Override
    public final void onPageVisible(final boolean firstTimeVisible) {
        // Null before onCreateView or when the current item is not a PageFragment, in which case
        // the visibility event is dropped.
        final PageFragment currentPage = getCurrentPage();
        if (currentPage != null) {
            currentPage.onPageScrolled(firstTimeVisible);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden-state changes of this host are passed on only to the current page, not to the
        // other retained pages.
        PageFragment fragment = getCurrentPage();
        if (fragment != null) {
            fragment.onHiddenChanged(hidden);
        }
    }

    @Override
    public final PageFragment getCurrentPage() {
        // Both fields are set only in onCreateView, so any call before the view is created returns
        // null.
        if (pagerAdapter == null || viewPager == null) {
            return null;
        }
        final Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment == null || !(fragment instanceof PageFragment)) {
            return null;
        }
        return (PageFragment) fragment;
    }
}
