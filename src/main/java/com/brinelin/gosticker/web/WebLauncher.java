/*
 * Opens URLs in the app's own web view, in its browser activity or through any app that handles a
 * view intent. Both in-app paths compute an immersive flag from the URL and pass it to the target
 * activity's start method.
 */
package com.brinelin.gosticker.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brinelin.gosticker.web.browser.BrowserActivity;
import com.brinelin.gosticker.web.custom.CustomWebViewActivity;

public abstract class WebLauncher {
    public static void openCustomWebView(Context context, String url, String title, String statFrom) {
        CustomWebViewActivity.start(context, url, title, statFrom, isImmersive(url), CustomWebViewActivity.class);
    }

    public static void openBrowser(Context context, String url, String statFrom) {
        BrowserActivity.start(context, url, statFrom, isImmersive(url));
    }

    /**
     * This is a plain substring test, so the marker counts anywhere in the URL. For example,
     * "a?xl_immersion=1" and "a?xl_immersion=10" both give true, while a null or empty URL gives
     * false.
     */
    private static boolean isImmersive(String url) {
        return !TextUtils.isEmpty(url) && url.contains("xl_immersion=1");
    }

    /**
     * Any exception from starting the activity is printed and dropped, so callers get no failure
     * signal here.
     */
    public static void openExternal(Context context, String url) {
        try {
            startViewIntent(context, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike openExternal, this method lets exceptions from startActivity reach the caller.
     */
    public static void startViewIntent(Context context, String url) {
        final Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

}
