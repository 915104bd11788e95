/*
 * Abstract activity base that shows an H5 page in a CustomWebView. onCreate reads the url, from
 * and is_back_to_home_page extras, then calls initViews, where a subclass inflates its layout and
 * assigns webView, and only after that loads the page. Lifecycle events are passed on to the web
 * view, and the back key steps back through page history before it closes the activity.
 */
package com.brinelin.gosticker.web.custom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.brinelin.gosticker.web.custom.webview.CustomWebView;

public abstract class BaseWebViewActivity extends AppCompatActivity {

    protected CustomWebView webView; // 加载H5的WebView
    protected String url; // 完整的URL
    protected boolean backToHomePage; // back返回首页
    protected String from; // 外部传输过来的用于标识来源的字段

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        url = intent.getStringExtra("url");
        from = intent.getStringExtra("from");
        backToHomePage = intent.getBooleanExtra("is_back_to_home_page", false);
        // initViews must assign webView, because the lines below and every lifecycle callback use
        // it.
        initViews();
        // An absent or empty url loads nothing, but setFrom still runs.
        if (!TextUtils.isEmpty(url)) {
            webView.loadPage(url);
        }
        webView.setFrom(from);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onActivityResume();
    }

    @Override
    public void onPause() {
        webView.onActivityPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        webView.onActivityDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (this.webView != null) {
            this.webView.onBackKeyPressed();
        }
        // With no page history left, the default handling closes the activity.
        if (webView.canGoBackPage()) {
            webView.goBackPage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();

    }

    protected void initViews() {
    }
}
