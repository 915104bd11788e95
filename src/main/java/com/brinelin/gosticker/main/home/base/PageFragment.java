/*
 * Turns the Fragment lifecycle, user-visible hints and hidden changes into one visible/invisible
 * signal for pager pages. A page counts as visible only when it is resumed. If its parent is a
 * ProxyPageFragment, the parent must be visible first. visibleLoaded blocks repeated dispatches in
 * either direction. Subclasses override onVisibleToUser, which is told whether this is the first
 * showing.
 */
package com.brinelin.gosticker.main.home.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PageFragment extends Fragment {
    private boolean resumed = false;
    private ProxyPageFragment pageHost;
    protected int pageIndex;
    protected boolean visibleLoaded = false;

    private boolean firstVisible = true;
    private boolean firstInvisible = true;

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // A visible hint can arrive before resume and is ignored then, so the visible dispatch is
        // tried again here.
        if (getUserVisibleHint()) {
            dispatchVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (getUserVisibleHint()) {
            dispatchInvisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            dispatchVisible();
        } else {
            dispatchInvisible();
        }
    }

    private void dispatchVisible() {
        if (visibleLoaded || !resumed) {
            return;
        }

        // A nested page waits for its proxy parent. The proxy forwards its own hint after applying
        // it, and that forward retries this dispatch.
        if (pageHost != null && !pageHost.visibleLoaded) {
            return;
        }

        visibleLoaded = true;

        if (firstVisible) {
            onVisibleToUser(true);
            firstVisible = false;
        } else {
            onVisibleToUser(false);
        }
    }

    private void dispatchInvisible() {
        if (!visibleLoaded) {
            return;
        }
        visibleLoaded = false;
        if (firstInvisible) {
            onInvisibleToUser();
            firstInvisible = false;
        } else {
            onInvisibleToUser();
        }
    }

    /**
     * Creates the page by reflection, so subclasses need an accessible no-argument constructor; if
     * creation fails, null is returned. The tab id goes into the arguments, but only page_index is
     * read back here.
     */
    public static PageFragment create(
            Class<? extends PageFragment> clz, int pageIndex, String tabId) {
        PageFragment bf = null;
        try {
            bf = clz.newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }

        Bundle b = new Bundle(5);
        b.putInt("page_index", pageIndex);
        b.putString("page_tab_id", tabId);

        if (bf != null) {
            bf.setArguments(b);
        }

        return bf;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // The parent is captured here so dispatchVisible can check whether it is visible.
        if (getParentFragment() instanceof ProxyPageFragment) {
            pageHost = (ProxyPageFragment) getParentFragment();
        }
        if (getArguments() != null) {
            this.pageIndex = getArguments().getInt("page_index");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void onVisibleToUser(boolean isFirst) {
    }

    private void onInvisibleToUser() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            dispatchInvisible();
        } else {
            dispatchVisible();
        }
    }

    public void onPageSelected(int pos) {
    }

    public void onPageScrolled(boolean isLeft) {}
}
