/*
 * Concrete web page screen with a navigation title bar. initViews inflates the layout, binds
 * webView and titleBar, and reads the launching intent, whose extras the static start method sets.
 * The is_immersion extra hides the bar. A non-empty title extra is shown as is; with no title
 * extra, the title the page reports is shown as it loads.
 */
package com.brinelin.gosticker.web.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brinelin.gosticker.web.bridge.JsUtils;
import com.brinelin.gosticker.web.custom.webview.CustomWebView;
import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.commonui.widget.NavigationTitleBar;

public class CustomWebViewActivity extends BaseWebViewActivity {

    protected NavigationTitleBar titleBar;

    /**
     * Final, so every subclass passed to start gets this layout setup;
     * BaseWebViewActivity.onCreate runs it before the page loads.
     */
    @Override
    protected final void initViews() {
        super.initViews();

        this.setContentView(R.layout.activity_custom_web_view);

        webView = findViewById(R.id.webview);

        titleBar = findViewById(R.id.nav_bar);
        // The bar's back button closes the whole activity, unlike the hardware back key, which
        // first steps back through page history.
        titleBar.setOnBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final Intent intent = getIntent();
        if (intent != null) {
            if (intent.getBooleanExtra("is_immersion", false)) {
                titleBar.setVisibility(View.GONE);
            } else {
                titleBar.setVisibility(View.VISIBLE);
            }

            String titleStr = intent.getStringExtra("title");
            if (!JsUtils.isNullOrEmpty(titleStr)) {
                titleBar.setTitle(titleStr);
            } else {
                // This chrome client is installed only when no title extra was given, so a
                // caller's title is never replaced by the page's; empty page titles are ignored.
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        if (!JsUtils.isNullOrEmpty(title)) {
                            titleBar.setTitle(title);
                        }
                    }
                });
            }
        }
    }

    /**
     * 通过该方法启动， 配置Intent
     *
     * @param isImmersion     是否沉浸模式
     */
    public static void start(Context context, String url, String title, String from, boolean isImmersion, Class<? extends CustomWebViewActivity> clazz) {
        // clazz picks the concrete subclass to launch; is_back_to_home_page is never put here, so
        // BaseWebViewActivity reads its default false.
        final Intent intent = new Intent(context, clazz);
        intent.putExtra("from", from);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("is_immersion", isImmersion);
        // A non-Activity context, such as the application context, has no task to join, so the new
        // activity needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
