/*
 * Receiver to which JsInterface forwards asynchronous messages and synchronous calls from
 * JavaScript.
 */
package com.brinelin.gosticker.web.bridge;

/**
 * 为 {@link JsInterface} 服务
 */
public interface JsHost {

    void dispatchJsMessage(String name, String params, String callback);

    String handleSyncCall(String name, String params);

}
