/*
 * Connects a BrowserWebView page to three native handlers, which are tried in a fixed order for
 * each message from the page. The sniffing handler comes first, then CommonJsHandler, which is
 * given the view's user agent string, then CommandHandler. The first handler that returns true
 * ends the search. A message that no handler takes gets a not-supported reply on its callback, and
 * destroying the bridge releases every handler and cancels the scheduled timers.
 */
package com.brinelin.gosticker.web.browser.webview;

import android.content.Context;
import android.view.View;

import com.brinelin.gosticker.web.bridge.JsBridge;
import com.brinelin.gosticker.web.custom.webview.CommandHandler;
import com.brinelin.gosticker.web.bridge.JsCallScript;
import com.brinelin.gosticker.web.bridge.JsHandler;
import com.brinelin.gosticker.web.bridge.JsMessage;
import com.brinelin.gosticker.web.bridge.JsUtils;
import com.brinelin.gosticker.web.bridge.WebViewHost;
import com.brinelin.gosticker.web.request.CommonJsHandler;

import java.util.ArrayList;

final class BrowserJsBridge extends JsBridge {

    private ArrayList<JsHandler<?>> handlers = new ArrayList<>(2);
    private SniffTimerHandler sniffHandler;

    // 添加可Schedule的任务，网页关闭后取消，否则会继续执行回调
    TimerScheduler timers = new TimerScheduler();

    /**
     * The user agent is read once, here; later changes to the view's settings do not reach
     * CommonJsHandler.
     */
    public BrowserJsBridge(Context context, BrowserWebView view) {
        super(context, new BrowserViewHost(view));
        sniffHandler = new SniffTimerHandler(this);
        handlers.add(sniffHandler);
        CommonJsHandler<BrowserJsBridge> commonHandler = new CommonJsHandler<>(this);
        commonHandler.userAgentOverride = view.getSettings().getUserAgentString();
        handlers.add(commonHandler);
        handlers.add(new CommandHandler<>(this));
    }

    @Override
    public final void onDestroy() {
        // After release the list is cleared, so any message that arrives later is taken by no
        // handler.
        for (JsHandler<?> handler : handlers) {
            handler.release();
        }
        handlers.clear();
        timers.cancelAll();
        super.onDestroy();
    }

    @Override
    public final boolean handleJsMessage(JsMessage msg) {
        boolean handled = false;
        // Order matters: CommonJsHandler claims every message that has no name, so CommandHandler
        // never sees those.
        for (JsHandler<?> handler : handlers) {
            handled = handler.handleJsMessage(msg);
            if (handled) {
                break;
            }
        }
        if (!handled) {
            // Without a callback id the page gets no reply at all.
            if (!JsUtils.isNullOrEmpty(msg.callback)) {
                evaluateCallback(JsCallScript.create(msg.callback, "Not support method " + msg
                        .name));
            }
        }
        return handled;
    }

    @Override
    public final String handleSyncCall(String method, String args) {
        // Synchronous calls serve only xlHttpRequestDownload and return the content of the file
        // named by args; any other method returns null.
        return CommonJsHandler.readResultContent(method, args);
    }

    public static String getBridgeName() {
        return "XLBrowserJsBridge";
    }

    static final class BrowserViewHost implements WebViewHost {

        BrowserWebView view;

        BrowserViewHost(BrowserWebView view) {
            this.view = view;
        }

        @Override
        public View getView() {
            return this.view;
        }

        @Override
        public void evaluate(String script) {
            // The script is run by loading it as a URL in the view.
            this.view.loadUrl(script);
        }
    }
}
