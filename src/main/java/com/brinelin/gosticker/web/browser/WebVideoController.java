/*
 * Shows a web page's fullscreen video view in a container set by the activity, and keeps the
 * WebView's callback until the view is hidden. showCustomView adds the view and stores the
 * callback; hideCustomView hides and empties the container, then reports the view hidden through
 * that callback. As a lifecycle observer it also reports a view still showing when ON_DESTROY
 * arrives.
 */
package com.brinelin.gosticker.web.browser;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

class WebVideoController implements LifecycleObserver {
    ViewGroup container;
    WebChromeClient.CustomViewCallback customViewCallback;

    final void showContainer() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
    }

    final void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        customViewCallback = callback;
        if (container != null) {
            // When the container is null the view is not shown, but the callback is still kept so
            // a later hide can report it.
            container.addView(view);
            container.setVisibility(View.VISIBLE);
        }
    }

    final void hideCustomView() {
        if (container != null) {
            container.setVisibility(View.GONE);
            container.removeAllViews();
        }

        // The callback is cleared after use, so a second hide or the destroy handler does not
        // report it twice.
        if (customViewCallback != null) {
            try {
                customViewCallback.onCustomViewHidden();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            customViewCallback = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Exceptions from the callback are swallowed here, so teardown continues.
        if (customViewCallback != null) {
            try {
                customViewCallback.onCustomViewHidden();
            } catch (Throwable t) {
            }
            customViewCallback = null;
        }
    }
}
