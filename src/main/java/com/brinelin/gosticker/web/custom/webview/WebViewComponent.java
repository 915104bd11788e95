/*
 * Abstract base for plugins added through WebViewBridge.addPlugin, which sets the bridge field.
 */
package com.brinelin.gosticker.web.custom.webview;

import com.brinelin.gosticker.web.bridge.JsBridge;

/***********************************************
 *
 * 插件的抽象基类，通过 addPlugin 添加到 JsBridge 中
 *
 ***********************************************/
public abstract class WebViewComponent {
    JsBridge bridge;
}
