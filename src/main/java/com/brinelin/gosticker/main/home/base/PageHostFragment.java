/*
 * Host fragment that passes its user-visible hint on to the current page, if that page is
 * attached. Subclasses supply the page by overriding getCurrentPage, which returns null here, so
 * by default nothing is passed on.
 */
package com.brinelin.gosticker.main.home.base;

import android.support.v4.app.Fragment;

public abstract class PageHostFragment extends Fragment {
    public static final String TAG = "PageHostFragment";

    @Override
    public void onResume() {
        super.onResume();
        isVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        PageFragment f = getCurrentPage();
        if (f != null && f.isAdded()) {
            f.setUserVisibleHint(isVisibleToUser);
        }
    }

    public void onPageVisible(boolean visible) {}

    protected PageFragment getCurrentPage() {
        return null;
    }
}
