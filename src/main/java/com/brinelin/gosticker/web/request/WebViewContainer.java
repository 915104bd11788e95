package com.brinelin.gosticker.web.request;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A layout that holds one WebView (set by the subclass, usually from its layout) and passes the
 * page calls to it.
 */
public class WebViewContainer extends FrameLayout {
    protected WebView webView;

    public WebViewContainer(Context context) {
        super(context);
    }

    public WebViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WebViewContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** Removes the WebView and frees it; the container holds none afterwards. */
    public void destroyWebView() {
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    public WebSettings getSettings() {
        return webView == null ? null : webView.getSettings();
    }

    public void setDownloadListener(DownloadListener listener) {
        if (webView != null) {
            webView.setDownloadListener(listener);
        }
    }

    public void resumeWebView() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void pauseWebView() {
        if (webView != null) {
            webView.onPause();
        }
    }

    /** Runs a script, given without the "javascript:" prefix, in the page. */
    public void executeJavascript(String script) {
        if (webView != null) {
            webView.evaluateJavascript(script, null);
        }
    }

    public WebViewClient getWebViewClient() {
        return webView == null ? null : webView.getWebViewClient();
    }

    public void setWebViewClient(WebViewClient client) {
        if (webView != null) {
            webView.setWebViewClient(client);
        }
    }

    public WebChromeClient getWebChromeClient() {
        return webView == null ? null : webView.getWebChromeClient();
    }

    public void setWebChromeClient(WebChromeClient client) {
        if (webView != null) {
            webView.setWebChromeClient(client);
        }
    }
}
