/*
 * A page that wraps another page and forwards its visible hint, scroll and selection events to
 * that target once it is attached. It applies its own hint first, so the target's dispatchVisible
 * already sees the proxy as visible.
 */
package com.brinelin.gosticker.main.home.base;

public abstract class ProxyPageFragment extends PageFragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        PageFragment f = getTargetPage();
        if (f != null && f.isAdded()) {
            f.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public final void onPageScrolled(boolean isLeft) {
        PageFragment f = getTargetPage();
        if (f != null && f.isAdded()) {
            f.onPageScrolled(isLeft);
        }
    }

    @Override
    public final void onPageSelected(int pos) {
        PageFragment f = getTargetPage();
        if (f != null && f.isAdded()) {
            f.onPageSelected(pos);
        }
    }

    protected abstract PageFragment getTargetPage();

}
