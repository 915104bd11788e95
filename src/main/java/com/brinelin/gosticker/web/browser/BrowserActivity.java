/*
 * Hosts a WebView browser screen: onCreate reads the launch extras, wires the nav bar, WebView
 * clients and fullscreen video controller, then either loads the given address or turns it into a
 * Google search. Both client objects keep one shared PageInfo current and push it to NavBarHolder
 * on each page start, title and finish. Each event is also forwarded to WebEventDispatcher so
 * other listeners can observe it. Page-show reporting is gated by pageLoading, which a page start
 * sets and the first following finish clears. Lifecycle callbacks pause, resume and tear down the
 * WebView, and onDestroy clears the dispatcher's listeners.
 */
package com.brinelin.gosticker.web.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinelin.gosticker.web.browser.webview.BrowserWebView;
import com.brinelin.gosticker.web.stat.PageShowReporter;
import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.util.UrlCodec;

import java.net.URISyntaxException;
import java.util.regex.Pattern;

public class BrowserActivity extends AppCompatActivity {
    static final String TAG = "BrowserActivity";

    /**
     * Raw "url" extra; onCreate may trim it, prefix a scheme or turn it into a search before
     * loading.
     */
    private String url;
    /**
     * Launch source from the "from" extra; it is the source passed with the first page-show
     * report.
     */
    String from;
    private boolean isImmersion;
    private boolean isBackToHomePage;
    private View statusBarPlaceholder;
    /**
     * Starts true so the first onPageFinished reports even if the load began before the client was
     * attached.
     */
    private boolean pageLoading = true;     // when this page load finished report page show
    BrowserWebView webView;
    NavBarHolder navBar;
    /**
     * Shared by both clients, loadUrl and the nav bar; it is replaced whenever a different URL
     * starts, so fields from the previous page are dropped.
     */
    private PageInfo pageInfo = new PageInfo();
    /**
     * Receives every forwarded WebView event; its listener list is cleared in onDestroy.
     */
    private final WebEventDispatcher eventDispatcher = new WebEventDispatcher();
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
        }
    };

    /**
     * Source tags for reporting: the first report after launch uses the launcher's "from", later
     * ones use "browser".
     */
    private String previousFrom;
    private String currentFrom;

    private WebVideoController videoController = new WebVideoController();

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            eventDispatcher.onProgressChanged(view, progress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Only the URL is taken from the view here; the received title is passed to the
            // dispatcher unchanged.
            String loadedUrl = view.getUrl();

            if (pageInfo != null) {
                pageInfo.url = loadedUrl;

                if (navBar != null) {
                    navBar.setPageInfo(pageInfo);
                }
            }

            eventDispatcher.onReceivedTitle(view, title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Adds the player view to the fullscreen container and forces landscape;
            // onHideCustomView undoes both and returns to portrait.
            if (videoController != null) {
                videoController.showContainer();
                videoController.showCustomView(view, callback);
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation,
                                     CustomViewCallback callback) {
            // Handles the same as the two-argument overload, always forcing landscape.
            if (videoController != null) {
                videoController.showContainer();
                videoController.showCustomView(view, callback);
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void onHideCustomView() {
            if (videoController != null) {
                videoController.hideCustomView();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the URL was handled outside it, so it does not try
            // to load the URL itself.
            if (handleNonHttpUrl(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        private boolean handleNonHttpUrl(String url) {
            // Lower-cased only for the scheme checks; the original string is what gets parsed into
            // an intent.
            String tempUrl = url.toLowerCase();
            boolean handled = false;
            // http, https and ftp stay in the WebView, so handled stays false and loading
            // continues normally.
            if (tempUrl.startsWith("http://") ||
                    tempUrl.startsWith("https://") ||
                    tempUrl.startsWith("ftp://")) {
            } else {
                try {
                    // URI_ANDROID_APP_SCHEME, which also parses "android-app:" URIs, is only added
                    // on API 22 and up.
                    int uriFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                            ? Intent.URI_INTENT_SCHEME | Intent.URI_ANDROID_APP_SCHEME
                            : Intent.URI_INTENT_SCHEME;
                    // For example "tel:123" parses into an intent whose data is that URI, so
                    // startActivity hands it to whatever activity accepts it.
                    Intent intent = Intent.parseUri(url, uriFlag);
                    // Adding BROWSABLE and clearing the component and selector means a URI cannot
                    // name a specific component; only activities that accept browsable intents can
                    // receive it.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }

                    startActivity(intent);
                    handled = true;
                } catch (URISyntaxException e) {
                    // An unparsable URI is left to the WebView's default handling.
                    handled = false;
                } catch (ActivityNotFoundException e) {
                    // No app can open it, but it is still reported handled so the WebView does not
                    // try to load an unknown scheme.
                    handled = true;
                }
            }
            return handled;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoading = true; // page start load

            if (pageInfo == null) {
                pageInfo = new PageInfo(url);
            } else {
                // Reloading the same URL keeps the existing PageInfo; a new URL gets a fresh one.
                if (!url.equals(pageInfo.url)) {
                    pageInfo = new PageInfo(url);
                }
            }
            pageInfo.url = url;

            if (navBar != null) {
                navBar.setPageInfo(pageInfo);
            }

            eventDispatcher.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Empty or "data:" URLs do not overwrite pageInfo.url, so the nav bar keeps showing
            // the last real address.
            if (!TextUtils.isEmpty(url) && !url.startsWith("data:")) {
                if (pageInfo == null) {
                    pageInfo = new PageInfo(url);
                }
                pageInfo.url = url;
            }

            if (navBar != null) {
                navBar.setPageInfo(pageInfo);
            }

            // Only the first finish after a start is reported. Example: launched with from="home",
            // the first page reports "home", and a later navigation reports "browser".
            if (pageLoading) {
                pageLoading = false;    // consider page is loaded
                previousFrom = currentFrom;
                PageShowReporter.reportPageShow(url, previousFrom);
                currentFrom = "browser";
            }

            eventDispatcher.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (null != handler) {
                // Cancelling makes the WebView stop the load; any exception from the handler is
                // printed, not thrown.
                try {
                    // never load a page whose certificate could not be verified
                    handler.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * isImmersion becomes the is_immersion extra, which hides the status-bar spacer and the nav bar. A
     * non-Activity context has no task to join, so NEW_TASK is required or startActivity throws.
     */
    public static void start(Context context, String url, String from, boolean isImmersion) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("is_immersion", isImmersion);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // webview can go back
        boolean webViewBackHandled = webView != null && webView.canGoBack();

        if (webViewBackHandled) {
            webView.goBack();
        }

        if (webViewBackHandled) {
            return;
        }

        if ("first_access".equals(from)) {

        }

        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        url = i.getStringExtra("url");
        from = i.getStringExtra("from");
        isImmersion = i.getBooleanExtra("is_immersion", false);
        isBackToHomePage = i.getBooleanExtra("is_back_to_home_page", false);
        // Both tags begin as the launch source, so the first page-show report carries it.
        previousFrom = currentFrom = from;

        setContentView(R.layout.activity_browser);

        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("first_access".equals(from)) {
                }
                finish();
            }
        });
        statusBarPlaceholder = findViewById(R.id.status_bar_placeholder);
        // The nav bar is built before the WebView is fetched; its listener checks webView for null
        // in case it fires first.
        navBar = new NavBarHolder(findViewById(R.id.browser_nav_bar));

        if (isImmersion) {
            statusBarPlaceholder.setVisibility(View.GONE);
            navBar.setVisibility(View.GONE);
        } else {
            statusBarPlaceholder.setVisibility(View.VISIBLE);
            navBar.setVisibility(View.VISIBLE);
        }

        navBar.setNavBarListener(new NavBarHolder.NavBarListener() {
            @Override
            public void onSearchClick() {
                if (navBar != null && navBar.getPageInfo() != null) {
                }
            }

            @Override
            public void onRefresh() {
                // Refresh is ignored while loading is set, so repeated taps do not restart a
                // load in progress.
                if (webView != null && !webView.loading) {
                    webView.reload();
                }
            }
        });

        // Clients and listeners are set before any loadUrl, so the very first page start reaches
        // pageInfo and the dispatcher.
        webView = findViewById(R.id.browser_webview);
        webView.setSupportFullScreenVideo(true);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(downloadListener);
        webView.setTranscoderEnabled(true);
        webView.getSettings().setSupportZoom(true);     // 支持缩放
        webView.getSettings().setBuiltInZoomControls(true);     // 显示控制器
        webView.getSettings().setDisplayZoomControls(false);    // 去除控制显示

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // The container must be set before the page can enter fullscreen, or the controller has
        // nowhere to put the view.
        videoController.container = findViewById(R.id.video_fullscreen_container);
        // Registered so the controller sees ON_DESTROY and releases a fullscreen view still
        // showing.
        getLifecycle().addObserver(videoController);

        String targetUrl = url;
        if (!TextUtils.isEmpty(targetUrl)) {
            // decide whether the input looks like an address or should be searched
            boolean isUrl = true;
            String trimmed;
            if (targetUrl == null || (trimmed = targetUrl.trim()) == null || trimmed.isEmpty()
                    || !Pattern.compile("^((?:http|https|ftp)://(?:[^\\s.]+\\.[^\\s.]+))").matcher(trimmed).find()
                    && !Pattern.compile("^(www)\\.[\\w\\d_]+").matcher(trimmed).find()
                    && !Pattern.compile("[^\u4e00-\u9fa5\\s]+\\.(aero|biz|cc|club|cn|co|com|coop|design|edu|fun|gov|group|hk|html|idv|info|ink|int|im|is|jp|kim|la|link|live|ltd|me|mil|mobi|museum|name|net|online|org|pro|pub|pw|ren|red|rocks|shop|site|so|space|store|tech|top|tw|tv|us|vip|wang|wiki|work|xin|xyz)(/)?")
                    .matcher(trimmed).find() && !Pattern.compile("^\\d+\\.\\d+\\.\\d+\\.\\d+").matcher(trimmed).find()) {
                isUrl = false;
            }
            if (isUrl || targetUrl.startsWith("file:///")) {
                if (!TextUtils.isEmpty(targetUrl)) {
                    targetUrl = targetUrl.trim();
                    if (!targetUrl.startsWith("http://") && !targetUrl.startsWith("https://") && !targetUrl.startsWith("ftp://")
                            && !targetUrl.startsWith("file:///") && !targetUrl.startsWith("magnet:?")) {
                        targetUrl = "http://" + targetUrl;
                    }
                }
                loadUrl(targetUrl);
                return;
            }
        }
        // Search queries are UTF-8 encoded into the query string, so "cute cats" becomes one q
        // parameter.
        loadUrl("https://www.google.com/search?q=" + UrlCodec.encode(targetUrl, "UTF-8") + "&ie=utf-8&oe=utf-8");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeWebView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.pauseWebView();
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is torn down before the listeners are cleared, so none of them receive
        // events from it during teardown.
        if (webView != null) {
            webView.destroyWebView();
        }

        eventDispatcher.listeners.clear();

        getLifecycle().removeObserver(videoController);

        super.onDestroy();
    }

    private void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Keeps pageInfo consistent with what onPageStarted will do for the same URL; empty
            // URLs load nothing.
            if (pageInfo == null) {
                pageInfo = new PageInfo(url);
            } else {
                if (!url.equals(pageInfo.url)) {
                    pageInfo = new PageInfo(url);
                }
            }
            webView.loadUrl(url);
        }
    }
}
