package com.brinelin.gosticker.web.bridge;

import android.view.View;

/**
 * 承载 WebView 并执行 JS 的宿主
 */
public interface WebViewHost {

    /**
     * JsBridge calls this only on the main thread, with scripts that already start with
     * "javascript:".
     */
    void evaluate(String script);

    View getView();
}
