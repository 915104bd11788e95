/*
 * Page start, finish, title and progress events, as forwarded by BrowserActivity through
 * WebEventDispatcher.
 */
package com.brinelin.gosticker.web.browser;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebEventListener {
    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedTitle(WebView view, String title);

    void onProgressChanged(WebView view, int progress);
}
