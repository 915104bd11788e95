package com.brinelin.gosticker.xlui.net;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import com.xl.thunder.common.net.volley.RequestManager;
import com.xl.thunder.common.network.api.BaseApi;

/**
 * Fetches data for a screen: its requests carry its tag and are dropped when the screen that
 * observes it is destroyed.
 */
public class UiBaseNetDataFetcher extends BaseApi implements LifecycleObserver {
    public UiBaseNetDataFetcher(String tag) {
        super(tag);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        RequestManager.getRequestQueue().cancelAll(tag);
    }
}
