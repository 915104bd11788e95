/*
 * Object exposed to WebView JavaScript. sendMessage queues an asynchronous message on the host,
 * while readResultContent returns the host's answer directly to the calling script.
 */
package com.brinelin.gosticker.web.bridge;

import android.webkit.JavascriptInterface;

/**
 * 桥梁 JS interface
 */
public final class JsInterface {

    public JsHost host;
    public JsInterface(JsHost host) {
        this.host = host;
    }

    @JavascriptInterface
    public final void sendMessage(String name, String params, String callback) {
        if (host != null) {
            host.dispatchJsMessage(name, params, callback);
        }
    }

    @JavascriptInterface
    public final String readResultContent(String name, String params) {
        // Without a host, the script receives an empty string.
        String result = "";
        if (host != null) {
            result = host.handleSyncCall(name, params);
        }
        return result;
    }

}
