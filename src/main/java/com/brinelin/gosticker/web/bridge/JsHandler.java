/*
 * Base for handlers of JS messages that work for a JsBridge host. Subclasses implement
 * handleJsMessage and answer through sendMapResult or sendSingleResult, which wrap the result in a
 * JsCallScript and pass it to the host's evaluateCallback. After release, or once the host is
 * destroyed, every send does nothing.
 */
package com.brinelin.gosticker.web.bridge;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *  处理 {@link JsMessage} 并通过 {@link JsBridge} 回调 JS
 */
public abstract class JsHandler<T extends JsBridge> {

    /**
     * 被委派者
     */
    protected T host;

    public JsHandler(T host) {
        this.host = host;
    }

    protected final Context getContext() {
        if (host == null) {
            return null;
        }
        return host.context;
    }

    /**
     * 将 map 作为参数回调 JS
     *
     * @param callbackName js function name
     */
    protected final void sendMapResult(final String callbackName, Map<String, Object> map) {
        if (JsUtils.isNullOrEmpty(callbackName) || isDestroyed()) {
            return;
        }

        // The map becomes the call's only argument; a null or empty map gives a call without
        // arguments.
        JsCallScript script = new JsCallScript(callbackName);
        script.params = map;
        evaluateCallback(script);
    }

    /**
     * 将仅含一个键值对的 map 作为参数回调 JS，key 为空时不带参数
     *
     * @param callbackName js function name
     */
    protected final void sendSingleResult(final String callbackName,
                                          String key, Object object) {
        if (JsUtils.isNullOrEmpty(callbackName) || isDestroyed()) {
            return;
        }

        JsCallScript script = new JsCallScript(callbackName);
        Map<String, Object> map = null;
        // For callback cb, key ok and value true, the call becomes cb('{"ok":true}').
        if (!TextUtils.isEmpty(key)) {
            map = new HashMap<>();
            map.put(key, object);
        }
        script.params = map;
        evaluateCallback(script);
    }

    public final boolean isDestroyed() {
        return host == null || host.destroyed;
    }

    /**
     * Drops the host, so isDestroyed then reports true and later results are discarded.
     */
    public void release() {
        host = null;
    }

    public final void evaluateCallback(JsCallScript callScript) {
        if (isDestroyed() || callScript == null) {
            return;
        }

        if (host != null) {
            host.evaluateCallback(callScript);
        }
    }

    public abstract boolean handleJsMessage(JsMessage message);
}
