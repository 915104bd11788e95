/*
 * Receives messages from JavaScript through its JsInterface, parses their parameters into JSON,
 * and hands them to the main thread with a Handler. There, handleMessage forwards each message to
 * the subclass's handleJsMessage. Replies go the other way: evaluateCallback turns a JsCallScript
 * into a script string and posts it to the main thread for the WebViewHost to run. The destroyed
 * flag is checked before and after each hop, so nothing is dispatched or evaluated once it is set.
 */
package com.brinelin.gosticker.web.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * host 与 JS 交互的桥梁：接收 {@link JsInterface} 转发的消息，在主线程分派给 {@link #handleJsMessage}，
 * 并通过 {@link WebViewHost} 执行 JS 回调
 */
public abstract class JsBridge implements Handler.Callback, JsHost {

    //持有的 Context
    public Context context;
    //持有的 WebView 宿主，用于执行 JS
    public WebViewHost viewHost;

    //是否已被销毁
    public boolean destroyed = false;

    /**
     * Bound to the main looper with this object as its Callback, so dispatched messages and posted
     * scripts run on the main thread whichever thread calls in.
     */
    public Handler handler;
    //供 JS 调用的接口对象
    public JsInterface jsInterface;
    private JsBridge(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper(), this);
        this.jsInterface = new JsInterface(this);
    }

    public JsBridge(Context context, WebViewHost host) {
        this(context);
        this.viewHost = host;
    }

    public void onDestroy() {
    }

    /**
     * 执行 JS 回调脚本
     */
    public final void evaluateCallback(JsCallScript script) {
        if (script == null) {
            return;
        }
        evaluateJavascript(script.getScript());
    }

    /**
     * 在主线程中通过 host 执行 JS
     */
    private void evaluateJavascript(String script) {
        if (this.viewHost == null || JsUtils.isNullOrEmpty(script) || destroyed) {
            return;
        }
        // The prefix is added only when it is missing, so scripts built by JsCallScript, which
        // already start with it, are not prefixed twice.
        final String js = script.startsWith("javascript:")?
                (script):("javascript:" + script);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // viewHost and destroyed are checked again because they may change between posting
                // and running.
                if (viewHost != null && !destroyed) {
                    viewHost.evaluate(js);
                }
            }
        });
    }

    @Override
    public final void dispatchJsMessage(String name, String params, String callback) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        JsMessage message = new JsMessage(name, params, callback);
        try {
            // When parsing fails, the exception is only printed and json stays null, as the
            // JsMessage constructor leaves it; the message is still dispatched with its raw
            // params.
            if (JsUtils.isNullOrEmpty(message.params)) {
                message.json = null;
            } else {
                message.json = new JSONObject(message.params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The what code 99999 is the only one handleMessage acts on.
        Message msg = handler.obtainMessage(99999, message);
        handler.sendMessage(msg);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Every path returns true, so the Handler's own handleMessage is never reached for any
        // message.
        if (msg.what != 99999) {
            return true;
        }
        if (destroyed) {
            return true;
        }

        if (msg.obj instanceof JsMessage) {
            JsMessage jsMessage = (JsMessage) msg.obj;
            if (!TextUtils.isEmpty(jsMessage.name)) {
                handleJsMessage(jsMessage);
            }
        }

        return true;
    }

    /**
     * 处理在主线程收到的 JS 消息
     */
    public abstract boolean handleJsMessage(JsMessage message);
}
