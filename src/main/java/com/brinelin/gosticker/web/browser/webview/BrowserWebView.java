/*
 * A container view that sets up an embedded WebView when inflated and sends all WebView callbacks
 * through its own wrapping clients, so caller-supplied clients become delegates. On top of those
 * clients it tracks main-frame load errors, shows a no-network or generic error view with a retry
 * button, and drives a ProgressController that animates the progress bar. It also owns a
 * BrowserJsBridge whose timers are cancelled whenever a page starts and when the view is
 * destroyed. onFinishInflate must run before any loading, because it binds the WebView, installs
 * the clients and creates the bridge; in edit mode the bridge is never created.
 */
package com.brinelin.gosticker.web.browser.webview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brinelin.gosticker.web.request.DelegatingWebChromeClient;
import com.brinelin.gosticker.web.request.DelegatingWebViewClient;
import com.brinelin.gosticker.web.request.WebViewContainer;
import com.brinelin.gosticker.web.bridge.JsUtils;
import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.util.NetworkUtils;
import com.xl.thunder.commonui.widget.ErrorBlankView;
import com.xl.thunder.commonui.widget.ToastUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BrowserWebView extends WebViewContainer {

    static final String TAG = BrowserWebView.class.getSimpleName();
    private List<Object> pageListeners = new CopyOnWriteArrayList<>();
    private List<Object> progressListeners = new CopyOnWriteArrayList<>();
    private ErrorBlankView errorView;
    private ProgressBar progressBar;
    /**
     * Created by initProgressController from either setProgressBar or onFinishInflate, and then
     * shared with ProgressChromeClient and webClient, which feed it page progress.
     */
    ProgressController progressController;
    private BrowserJsBridge jsBridge;

    /**
     * Set only by the error callbacks and cleared by loadUrl and onPageStarted; onPageFinished
     * reads it to choose between showing the error view and scheduling its hide.
     */
    boolean hasError = false;
    private int errorCode = 0;

    /**
     * Message 2 hides the error view. scheduleHideProgress posts it with a 500 ms delay, and
     * showErrorView removes it so that a pending hide cannot cancel an error view that was just
     * shown.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {

        @Override
        public final boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
                        errorView.setVisibility(View.GONE);
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * A Handler built from only a callback binds to the Looper of the thread that constructs this
     * view, so message 2 is handled on that thread.
     */
    private Handler handler = new Handler(handlerCallback);

    /**
     * True between onPageStarted and onPageFinished.
     */
    public boolean loading = false;

    public BrowserWebView(Context context) {
        super(context);
    }

    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrowserWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BrowserWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setProgressBar(ProgressBar progressBar) {
        // Only the bar reference changes when a controller already exists, so any timer or handler
        // it is running is kept.
        this.progressBar = progressBar;
        initProgressController();
    }

    protected void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public final void destroyWebView() {
        // Progress tasks are stopped first, and the controller drops its bar. The page is then
        // replaced with about:blank, and the bridge's timers are cancelled before the bridge
        // itself is torn down and flagged destroyed.
        progressController.cancel();
        if (this.webView != null) {
            this.loadUrl("about:blank");
        }
        getJsBridge().timers.cancelAll();
        getJsBridge().onDestroy();
        getJsBridge().destroyed = true;
        super.destroyWebView();
    }

    @Override
    public final void loadUrl(String url) {
        // Clears any error left from the previous page, so onPageFinished does not show the error
        // view for the new URL.
        resetError();
        super.loadUrl(url);
    }

    @Override
    public WebViewClient getWebViewClient() {
        // Returns the caller's client, not the wrapper that is actually installed on the WebView.
        return webClient.getDelegate();
    }

    @Override
    public void setWebViewClient(WebViewClient webViewClient) {
        // The caller's client becomes the delegate and the wrapper is what gets installed, so
        // error tracking and progress handling keep running whatever client is set.
        webClient.delegate = webViewClient;
        super.setWebViewClient(webClient);
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        return chromeClient.getDelegate();
    }

    @Override
    public void setWebChromeClient(WebChromeClient webChromeClient) {
        chromeClient.setDelegate(webChromeClient);
        super.setWebChromeClient(chromeClient);
    }

    public void setSupportFullScreenVideo(boolean support) {
        // Swaps the chrome client between ProgressChromeClient and FullscreenChromeClient while
        // carrying over its delegate; nothing happens if the current type already matches. For
        // example, support=true on a ProgressChromeClient installs a FullscreenChromeClient
        // holding the same delegate.
        if (this.webView == null) {
            return;
        }
        if (support) {
            if (!(chromeClient instanceof FullscreenChromeClient)) {
                FullscreenChromeClient c = new FullscreenChromeClient();
                c.setDelegate(chromeClient.getDelegate());
                chromeClient = c;
                this.webView.setWebChromeClient(chromeClient);
            }
        } else {
            if (chromeClient instanceof FullscreenChromeClient) {
                ProgressChromeClient c = new ProgressChromeClient();
                c.setDelegate(chromeClient.getDelegate());
                chromeClient = c;
                this.webView.setWebChromeClient(chromeClient);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        errorView = findViewById(R.id.webview_error_view);
        progressBar = findViewById(R.id.webview_progress_bar);
        this.webView = findViewById(R.id.webview);

        assert this.webView != null;
        // Gives the view focus on every touch; returning false leaves the event to the WebView's
        // own handling.
        this.webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocus();
                return false;
            }
        });
        initProgressController();
        WebView web = this.webView;
        // Remote contents debugging is switched on only on API 19+ and only when the app is built
        // debuggable.
        if (Build.VERSION.SDK_INT >= 19 && 0 != (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // In the layout editor preview none of the cookie, settings, client or bridge setup runs,
        // so jsBridge stays null.
        if (!this.isInEditMode()) {
            if (Build.VERSION.SDK_INT >= 21) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(web, true);
            }
            CookieManager.getInstance().setAcceptCookie(true);
            WebSettings settings = web.getSettings();
            // Appends the bridge's marker to the default user agent instead of replacing it.
            settings.setUserAgentString(settings.getUserAgentString() + JsUtils.buildUserAgent("browser"));
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true); // H5的LocalStorage
            settings.setDatabaseEnabled(true);
            settings.setDatabasePath(getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
            settings.setLoadWithOverviewMode(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setAppCacheEnabled(true);
            settings.setAppCachePath(getContext().getApplicationContext().getCacheDir().getPath());
            settings.setDefaultTextEncodingName("UTF-8");
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            settings.setDisplayZoomControls(false);
            settings.setTextSize(WebSettings.TextSize.NORMAL);
            if (Build.VERSION.SDK_INT >= 17) {
                settings.setMediaPlaybackRequiresUserGesture(false);
            }
            web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            settings.setUseWideViewPort(true);
            if (Build.VERSION.SDK_INT >= 21) {
                // On API 21+, HTTPS pages will not load HTTP subresources.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            // Installs the wrappers; a client passed later to setWebViewClient or
            // setWebChromeClient only replaces the wrapper's delegate.
            web.setWebChromeClient(chromeClient);
            web.setWebViewClient(webClient);

            // The bridge exists only from this point, so getJsBridge returns null before inflation
            // finishes.
            jsBridge = new BrowserJsBridge(getContext(), this);
            web.addJavascriptInterface(jsBridge.jsInterface, BrowserJsBridge.getBridgeName());
        }
    }

    public BrowserJsBridge getJsBridge() {
        return jsBridge;
    }

    private void setErrorOccurred(int error) {
        hasError = true;
        errorCode = error;
    }

    private void resetError() {
        hasError = false;
        errorCode = 0;
    }

    public final void showErrorView() {
        if (errorView == null) {
            return;
        }

        // Removing a pending hide first keeps a delayed message 2 from immediately hiding the view
        // shown below.
        if (handler.hasMessages(2)) {
            handler.removeMessages(2);
        }


        // With no network the error view switches to its no-network state. Otherwise it shows the
        // cannot-open text and tip. The retry listener is wired in both branches.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            errorView.setVisibility(View.VISIBLE);
            errorView.showNoNetworkState();

            errorView.setActionButtonVisibility(View.VISIBLE);
            errorView.setActionButtonListener(retryListener);
        } else {
            errorView.setBlankViewType(1);
            errorView.setBlankContent(0,
                    R.string.browser_page_error_cannot_open,
                    R.string.browser_page_error_tip);
            errorView.setVisibility(View.VISIBLE);
            errorView.setActionButtonListener(retryListener);
        }
    }

    // Hides the error view after a short delay
    public final void scheduleHideProgress() {
        // Removing any pending message restarts the countdown. Repeated calls, for example one at
        // page start and one at page finish, therefore hide the view 500 ms after the last call.
        if (handler.hasMessages(2)) {
            handler.removeMessages(2);
        }
        handler.sendEmptyMessageDelayed(2, 500);
    }

    private void initProgressController() {
        // The controller is reused so that its Timer and Handler are not duplicated when the bar
        // is swapped.
        if (progressController == null) {
            progressController = new ProgressController(progressBar);
        } else {
            progressController.progressBar = progressBar;
        }
    }

    /**
     * Starts as a ProgressChromeClient; setSupportFullScreenVideo may replace it with a
     * FullscreenChromeClient.
     */
    private DelegatingWebChromeClient chromeClient = new ProgressChromeClient();

    class ProgressChromeClient extends DelegatingWebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The real value is stored first so the fake task can blend it in. At 100 or above,
            // updateProgress runs the bar to 100 and hides it. From 90 up, fake progress stops and
            // the bar only moves forward. Below 90, the fake animation starts, which is a no-op if
            // one is already running. Example: 40 starts fake progress, 95 cancels it and sets the
            // bar to 95 if the bar is at 95 or below, and 100 finishes.
            if (progressBar != null) {
                progressController.progress = newProgress;
                if (newProgress >= 100) {
                    progressController.updateProgress();
                } else {
                    if (newProgress >= progressController.MAX_FAKE_PROGRESS) {
                        progressController.cancelFakeTask();
                        if (newProgress >= progressBar.getProgress()) {
                            progressBar.setProgress(newProgress);
                        }
                    } else {
                        progressController.schedule();
                    }
                }
            }

            if (BrowserWebView.this.progressListeners != null) {
                for (Object listener : BrowserWebView.this.progressListeners) {
                }
            }

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (BrowserWebView.this.progressListeners != null) {
                for (Object listener : BrowserWebView.this.progressListeners) {
                }
            }

        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            if (BrowserWebView.this.progressListeners != null) {
                for (Object listener : BrowserWebView.this.progressListeners) {
                }
            }
        }
    }

    /**
     * The custom-view calls used for fullscreen video go to the delegate when one is set,
     * otherwise to the default behaviour.
     */
    final class FullscreenChromeClient extends ProgressChromeClient {

        @Override
        public final void onShowCustomView(View view, CustomViewCallback callback) {
            if (delegate != null) {
                delegate.onShowCustomView(view, callback);
            } else {
                super.onShowCustomView(view, callback);
            }
        }

        @Override
        public final void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            if (delegate != null) {
                delegate.onShowCustomView(view, requestedOrientation, callback);
            } else {
                super.onShowCustomView(view, requestedOrientation, callback);
            }
        }

        @Override
        public final void onHideCustomView() {
            if (delegate != null) {
                delegate.onHideCustomView();
            } else {
                super.onHideCustomView();
            }
        }
    }

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a network, retrying only shows a toast. Otherwise the current page body is
            // emptied by script before the reload.
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showNoNetworkToast(getContext());
            } else {
                BrowserWebView.this.executeJavascript("document.body.innerHTML=\"\";");
                BrowserWebView.this.reload();
            }
        }
    };

    /**
     * Installed directly on the WebView; every callback ends in super, which reaches the caller's
     * delegate.
     */
    private DelegatingWebViewClient webClient = new DelegatingWebViewClient() {

        @Override
        public final WebViewClient getDelegate() {
            return super.getDelegate();
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view,
                                                      WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap
                favicon) {
            // Resets the error state and marks loading, then cancels bridge timers left over from
            // the previous page. It shows the progress bar and schedules the error view to hide.
            resetError();
            setLoading(true);
            super.onPageStarted(view, url, favicon);
            getJsBridge().timers.cancelAll();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (BrowserWebView.this.pageListeners != null) {
                for (Object listener : BrowserWebView.this.pageListeners) {
                }
            }
            scheduleHideProgress();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            setLoading(false);
            super.onPageFinished(view, url);
            // Lets the progress bar run to 100 and hide. The error view is shown if a main-frame
            // error was recorded or if the finished URL is data:text/html,chromewebdata, compared
            // case-insensitively.
            progressController.updateProgress();
            if (hasError || "data:text/html,chromewebdata".equalsIgnoreCase(url)) {
                showErrorView();
            } else {
                scheduleHideProgress();
            }
            if (BrowserWebView.this.pageListeners != null) {
                for (Object listener : BrowserWebView.this.pageListeners) {
                }
            }
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This overload records the error and shows the error view at once.
            setErrorOccurred(errorCode);
            super.onReceivedError(view, errorCode, description, failingUrl);

            showErrorView();
        }

        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame errors are recorded here, and the error view is not shown directly;
            // it appears when onPageFinished sees hasError.
            if (request.isForMainFrame()) {
                setErrorOccurred(error.getErrorCode());
            }
            super.onReceivedError(view, request, error);
        }
    };

    public void setTranscoderEnabled(boolean enabled) {
    }
}
