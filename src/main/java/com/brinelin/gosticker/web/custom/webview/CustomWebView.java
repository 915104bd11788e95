/*
 * Sets up a WebView with JavaScript and DOM storage turned on and the app's suffix appended to the
 * default user agent. It then registers a WebViewBridge's interface object under the bridge's
 * name. The activity forwards its resume, pause and destroy calls here, and destroy tears down the
 * bridge before the view. The remaining methods pass back navigation and script loading straight
 * to WebView, and from only carries the caller's tag.
 */
package com.brinelin.gosticker.web.custom.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brinelin.gosticker.web.bridge.JsUtils;

/**
 * The titled page's WebView: the app's user agent, and the page's bridge to the app as its
 * JavaScript interface.
 */
public class CustomWebView extends WebView {
    private final WebViewBridge bridge;
    private String from;

    public CustomWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The bridge reads the user agent when it is built, so it is set first.
        settings.setUserAgentString(settings.getUserAgentString() + JsUtils.buildUserAgent(""));
        bridge = new WebViewBridge(context, this);
        addJavascriptInterface(bridge.jsInterface, WebViewBridge.getBridgeName());
    }

    public void loadPage(String url) {
        loadUrl(url);
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    public void onActivityResume() {
        onResume();
    }

    public void onActivityPause() {
        onPause();
    }

    public void onActivityDestroy() {
        // The bridge is torn down and flagged as destroyed before the WebView itself is destroyed.
        bridge.onDestroy();
        bridge.destroyed = true;
        destroy();
    }

    /** Tells the page that Back was pressed; the page has nothing to do with it today. */
    public void onBackKeyPressed() {
    }

    public boolean canGoBackPage() {
        return canGoBack();
    }

    public void goBackPage() {
        goBack();
    }

    /** Runs a "javascript:..." script in the page. */
    public void evaluateScript(String script) {
        loadUrl(script);
    }
}
