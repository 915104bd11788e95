/*
 * Drives the in-app web page under Robolectric. Setup starts MainActivity with show_privacy_flag
 * at 0, taps the second link in the dialog it shows, starts the activity that link launched, and
 * takes that activity's web view and the JavaScript bridge object registered on it. Each test then
 * posts a command through the bridge's sendMessage, with a JSON parameter string and a callback
 * name, and reads the answer back through callback(). The tests cover opening links in three ways,
 * stored config, forwarded HTTP requests and their cookies, the browser's settings and full-screen
 * video, and unknown commands.
 */
package com.brinelin.gosticker.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.brinelin.gosticker.app.Host;
import com.brinelin.gosticker.main.MainActivity;
import com.brinelin.gosticker.web.bridge.JsInterface;
import com.brinelin.gosticker.web.browser.BrowserActivity;
import com.brinelin.gosticker.web.browser.webview.BrowserWebView;
import com.brinelin.gosticker.web.custom.CustomWebViewActivity;
import com.brinelin.gosticker.web.custom.webview.CustomWebView;
import com.brinelin.gosticker.web.custom.webview.WebViewBridge;
import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.util.PrefsHelper;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private CustomWebViewActivity page;
    private CustomWebView web;
    private JsInterface js;

    /** The privacy page, opened from the first-run dialog's link. */
    @Before
    public void openThePrivacyPage() throws Exception {
        // The flag is written before the activity is built, and getLatestDialog below depends on
        // the dialog that results. If no dialog were shown, dialog.findViewById would throw a
        // NullPointerException.
        PrefsHelper.getDefault(RuntimeEnvironment.getApplication()).putInt("show_privacy_flag", 0);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.dlg_content);
        ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class)[1].onClick(message);
        // MainActivity records the launch intent rather than starting it, so Host.start builds the
        // activity from that intent before its views can be read.
        page = (CustomWebViewActivity) Host.start(shadowOf(main).getNextStartedActivity());
        web = page.findViewById(R.id.webview);
        // The bridge is looked up under the same name WebViewBridge registers. Tests therefore
        // call the same object a page script would reach.
        js = (JsInterface) shadowOf(web).getJavascriptInterface(WebViewBridge.getBridgeName());
    }

    /**
     * Replies arrive as javascript: URLs loaded into the web view after posted work runs, so the
     * main looper is idled first. The last loaded URL is then the newest reply, or the page's own
     * address if nothing has answered yet.
     */
    private String callback() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastLoadedUrl();
    }


    @Test
    public void thePrivacyLinkOpensTheTitledPageWithItsAddress() {
        // Only the initial load has happened here, so the last URL is still the privacy address
        // the link opened.
        assertEquals("https://static.example/legal/privacy-policy.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(Host.texts(page.findViewById(R.id.nav_bar)).contains("Privacy Policy"));
        assertTrue(web.getSettings().getUserAgentString().contains("INSticker/"));
    }

    @Test
    public void xlOpenUrlOpensTheBrowserTheTitledPageOrAnotherApp() throws Exception {
        // openType selects the target. 0 opens BrowserActivity, 1 opens another
        // CustomWebViewActivity carrying the title extra, and 2 sends ACTION_VIEW to whatever app
        // handles the URI. Each send is followed by callback() so that the launch runs before the
        // next started activity is read.
        js.sendMessage("xlOpenUrl", "{\"url\": \"http://api.example/a\", \"openType\": 0}", "");
        callback();
        Intent browse = shadowOf(page).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browse.getComponent().getClassName());
        Activity browser = Host.start(browse);
        android.webkit.WebView browserView = browser.findViewById(R.id.webview);
        assertEquals("http://api.example/a", shadowOf(browserView).getLastLoadedUrl());
        js.sendMessage("xlOpenUrl", "{\"url\": \"http://api.example/b\", \"openType\": 1, \"title\": \"B\"}", "");
        callback();
        Intent titled = shadowOf(page).getNextStartedActivity();
        assertEquals(CustomWebViewActivity.class.getName(), titled.getComponent().getClassName());
        assertEquals("B", titled.getStringExtra("title"));
        js.sendMessage("xlOpenUrl", "{\"url\": \"market://details?id=x\", \"openType\": 2}", "");
        callback();
        Intent other = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("market://details?id=x", other.getDataString());
    }

    @Test
    public void aStoredConfigValueIsReadBackAndNoParamsIsNoCrash() {
        js.sendMessage("xlSetConfig", "{\"key\": \"theme\", \"value\": \"night\"}", "");
        // A null parameter string must pass without an exception. Because it is sent between the
        // set and the get, it also must not clear the value already stored.
        js.sendMessage("xlSetConfig", null, "");
        js.sendMessage("xlGetConfig", "{\"key\": \"theme\"}", "onConfig");
        String script = callback();
        // The message carries the text of each assertion, so a failure prints the script that was
        // actually loaded.
        assertTrue(script, script.startsWith("javascript:onConfig("));
        assertTrue(script, script.contains("night") && script.contains("hasKey"));
    }

    @Test
    public void anHttpRequestForwardedToTheServerAnswersThePage() throws Exception {
        StandInServer server = StandInServer.withBundledData().start();
        try {
            js.sendMessage("xlHttpRequestForward",
                    "{\"url\": \"http://api.example/sticker/search?limit=1&offset=0\", \"method\": \"POST\", \"postContent\": \"{}\"}", "onAnswer");
            // The forwarded request completes off the main looper, so Host.waitFor polls. Each
            // poll calls callback(), which idles the looper so the reply script can be loaded.
            Host.waitFor(() -> callback().startsWith("javascript:onAnswer("));
            assertTrue(callback(), callback().contains("Happy Cats") && callback().contains("isSuccess"));
        } finally {
            // Stopping the server in finally keeps it from outliving a failed assertion.
            server.stop();
        }
    }

    @Test
    public void aForwardedRequestCarriesTheUsersCookiesOnlyToThePagesOwnSite() throws Exception {
        // Port 0 lets the system pick a free port. The handler echoes the Cookie header back as
        // the body, or the text "null" when none was sent, because String.valueOf of a null
        // reference gives "null".
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            byte[] cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, cookie.length);
            exchange.getResponseBody().write(cookie);
            exchange.close();
        });
        echo.start();
        String site = "http://127.0.0.1:" + echo.getAddress().getPort() + "/";
        // The cookie is set for the echo server's address only. It must travel only when the page
        // itself is on that site.
        CookieManager.getInstance().setCookie(site, "session=secret");
        try {
            // At this point the page still shows the privacy address, a different site, so the
            // forwarded request must arrive without the cookie.
            js.sendMessage("xlHttpRequestForward", "{\"url\": \"" + site + "\", \"method\": \"GET\"}", "onOther");
            Host.waitFor(() -> callback().startsWith("javascript:onOther("));
            assertFalse(callback(), callback().contains("secret"));
            // After this load the page's own site is the echo server, so the same request must now
            // carry session=secret.
            web.loadUrl(site);
            js.sendMessage("xlHttpRequestForward", "{\"url\": \"" + site + "\", \"method\": \"GET\"}", "onOwn");
            Host.waitFor(() -> callback().startsWith("javascript:onOwn("));
            assertTrue(callback(), callback().contains("session=secret"));
        } finally {
            echo.stop(0);
        }
    }

    @Test
    public void theBrowserBlocksPlainContentInSecurePagesAndShowsOneFullScreenVideoAtATime() throws Exception {
        // An https address is used here so that the browser opens a secure page, the setting
        // checked below.
        js.sendMessage("xlOpenUrl", "{\"url\": \"https://api.example/a\", \"openType\": 0}", "");
        callback();
        // ActivityController is used instead of Host.start because the test needs to destroy the
        // activity later.
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class,
                shadowOf(page).getNextStartedActivity()).setup();
        BrowserWebView view = browser.get().findViewById(R.id.browser_webview);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());

        ViewGroup container = browser.get().findViewById(R.id.video_fullscreen_container);
        // hidden[0] and hidden[1] count how often each view's hide callback fires. The first view
        // is hidden explicitly and the second only when the activity is destroyed; each must fire
        // exactly once.
        int[] hidden = new int[2];
        View first = new View(page);
        View second = new View(page);
        view.getWebChromeClient().onShowCustomView(first, () -> hidden[0]++);
        view.getWebChromeClient().onHideCustomView();
        view.getWebChromeClient().onShowCustomView(second, () -> hidden[1]++);
        // After show, hide, show, the container holds only the second view, so at most one
        // full-screen view is attached at a time.
        assertEquals(1, container.getChildCount());
        assertEquals(second, container.getChildAt(0));
        browser.destroy();
        assertEquals(1, hidden[0]);
        assertEquals(1, hidden[1]);
    }

    @Test
    public void anUnknownCommandIsAnsweredWithItsError() {
        // An unknown command is still answered through its callback, with error text that names
        // the command.
        js.sendMessage("xlNoSuchCommand", "{}", "onError");
        String script = callback();
        assertTrue(script, script.startsWith("javascript:onError(") && script.contains("Not support method xlNoSuchCommand"));
    }
}
