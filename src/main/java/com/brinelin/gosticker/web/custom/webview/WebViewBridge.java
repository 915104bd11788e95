/*
 * Bridges page script to native code for a CustomWebView by wrapping the view in a host that
 * evaluates scripts. Each incoming message is offered to its handlers in order, CommandHandler
 * before CommonJsHandler, and the first one returning true wins. If none accepts it and a callback
 * is given, the page is told the method is unsupported. onDestroy releases every handler before
 * clearing the lists.
 */
package com.brinelin.gosticker.web.custom.webview;

import android.content.Context;
import android.view.View;

import com.brinelin.gosticker.web.bridge.JsBridge;
import com.brinelin.gosticker.web.bridge.JsCallScript;
import com.brinelin.gosticker.web.bridge.JsHandler;
import com.brinelin.gosticker.web.bridge.JsMessage;
import com.brinelin.gosticker.web.bridge.JsUtils;
import com.brinelin.gosticker.web.bridge.WebViewHost;
import com.brinelin.gosticker.web.request.CommonJsHandler;

import java.util.ArrayList;

public final class WebViewBridge extends JsBridge {
    private CommandHandler commandHandler;

    /**
     * 插件列表，可以将不同插件添加到js桥接器中
     */
    private ArrayList<WebViewComponent> plugins;
    /**
     * Handlers are asked in insertion order and the first to accept a message stops the search.
     */
    private ArrayList<JsHandler<?>> handlers;

    public WebViewBridge(Context context, CustomWebView web) {
        super(context, new CustomWebViewHost(web));
        // The user agent is read from the view's settings and handed to the request handler as its
        // override.
        String userAgent = web.getSettings().getUserAgentString();
        plugins = new ArrayList<>(2);
        handlers = new ArrayList<>(2);
        commandHandler = new CommandHandler<>(this);
        handlers.add(commandHandler);

        CommonJsHandler<WebViewBridge> requestHandler = new CommonJsHandler<>(this);
        requestHandler.userAgentOverride = userAgent;
        handlers.add(requestHandler);
    }

    /**
     * 添加插件
     */
    public final void addPlugin(WebViewComponent plugin) {
        if (plugin != null && plugins != null) {
            // Sets the plugin's back-reference to this bridge before storing it; null plugins are
            // ignored.
            plugin.bridge = this;
            plugins.add(plugin);
        }
    }

    @Override
    public final void onDestroy() {
        for (JsHandler<?> handler : handlers) {
            // Each handler is released before the lists are cleared and the base bridge is
            // destroyed.
            handler.release();
        }
        handlers.clear();
        plugins.clear();
        super.onDestroy();
    }

    @Override
    public final boolean handleJsMessage(JsMessage message) {
        boolean flag = false;
        if (plugins != null && !plugins.isEmpty()) {
            for (WebViewComponent plugin : plugins) {
            }
        }
        if (!flag) {
            for (JsHandler<?> handler : handlers) {
                flag = handler.handleJsMessage(message);
                if (flag) {
                    break;
                }
            }
        }

        if (!flag && !JsUtils.isNullOrEmpty(message.callback)) {
            evaluateCallback(JsCallScript.create(message.callback, "Not support method " + message.name));
        }
        return flag;
    }


    @Override
    public final String handleSyncCall(String method, String stringArgs) {
        // Synchronous calls bypass the handler list and go straight to CommonJsHandler's static
        // lookup.
        return CommonJsHandler.readResultContent(method, stringArgs);
    }


    /***********************************************
     *
     * 进行WebView的调用
     *
     ***********************************************/
    static final class CustomWebViewHost implements WebViewHost {

        /**
         * The wrapped view; evaluate forwards scripts to its evaluateScript method.
         */
        CustomWebView webView;

        CustomWebViewHost(CustomWebView webView) {
            this.webView = webView;
        }

        @Override
        public final View getView() {
            return webView;
        }

        @Override
        public final void evaluate(String script) {
            webView.evaluateScript(script);
        }
    }

    /**************************************
     * 暴露给H5使用的桥接器名称
     *
     **************************************/
    public static String getBridgeName() {
        return "XLJSWebViewBridge";
    }
}
