/*
 * Fans each WebView event out to every registered WebEventListener, itself implementing the same
 * interface so BrowserActivity can forward events through it. The listeners live in a
 * copy-on-write list, which lets listeners be added or removed while a dispatch is running. Each
 * method returns early when the list is empty; otherwise it copies the list to an array and calls
 * every element in order.
 */
package com.brinelin.gosticker.web.browser;

import android.graphics.Bitmap;
import android.webkit.WebView;

import java.util.concurrent.CopyOnWriteArrayList;

public final class WebEventDispatcher implements WebEventListener {
    CopyOnWriteArrayList<WebEventListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (listeners.isEmpty()) {
            return;
        }

        // Iterating over an array snapshot means a listener added or removed mid-dispatch does not
        // change who receives this event.
        WebEventListener[] array = listeners.toArray(new WebEventListener[listeners.size()]);
        for (WebEventListener l : array) {
            l.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (listeners.isEmpty()) {
            return;
        }

        WebEventListener[] array = listeners.toArray(new WebEventListener[listeners.size()]);
        for (WebEventListener l : array) {
            l.onPageFinished(view, url);
        }
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        if (listeners.isEmpty()) {
            return;
        }

        WebEventListener[] array = listeners.toArray(new WebEventListener[listeners.size()]);
        for (WebEventListener l : array) {
            l.onReceivedTitle(view, title);
        }
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        if (listeners.isEmpty()) {
            return;
        }

        WebEventListener[] array = listeners.toArray(new WebEventListener[listeners.size()]);
        for (WebEventListener l : array) {
            l.onProgressChanged(view, progress);
        }
    }
}
