/*
 * Forwards only page progress, the received title and the received icon to a replaceable delegate;
 * every other WebChromeClient callback keeps the base behaviour. With no delegate set, these three
 * calls do nothing.
 */
package com.brinelin.gosticker.web.request;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebChromeClient that hands progress, title and icon on to its delegate.
 */
public class DelegatingWebChromeClient extends WebChromeClient {
    /**
     * May be null or replaced at any time; each callback reads it at the moment it fires.
     */
    protected WebChromeClient delegate;

    public WebChromeClient getDelegate() {
        return delegate;
    }

    public void setDelegate(WebChromeClient delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (delegate != null) {
            delegate.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (delegate != null) {
            delegate.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if (delegate != null) {
            delegate.onReceivedIcon(view, icon);
        }
    }
}
