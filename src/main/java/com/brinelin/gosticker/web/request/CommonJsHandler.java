/*
 * Serves the page's named requests to the app: app and device metadata, network state, HTTP
 * requests and file downloads made natively for the page, analytics events, and string settings
 * kept in one private preferences file. handleJsMessage picks the work by message name and replies
 * by evaluating a callback script with a map of results. Unknown names return false, so the bridge
 * can try another handler. HTTP work is built into request objects and queued on one static
 * HttpRequestSupport, and replies arrive later through callbacks. Afterwards, the content of a
 * file can be read synchronously through readResultContent.
 */
package com.brinelin.gosticker.web.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.brinelin.gosticker.web.bridge.JsBridge;
import com.brinelin.gosticker.web.bridge.JsCallScript;
import com.brinelin.gosticker.web.bridge.JsHandler;
import com.brinelin.gosticker.web.bridge.JsMessage;
import com.brinelin.gosticker.web.bridge.JsUtils;
import com.xl.thunder.common.AppContext;
import com.xl.thunder.common.app.AppInfo;
import com.xl.thunder.common.codec.Md5Utils;
import com.xl.thunder.common.network.http.request.HttpRequestHelper;
import com.xl.thunder.common.report.event.EventReporter;
import com.xl.thunder.common.report.event.AnalyticsEvent;
import com.xl.thunder.common.report.event.EventFactory;
import com.xl.thunder.common.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommonJsHandler<T extends JsBridge> extends JsHandler<T> {
    /**
     * Static, so every handler on every page queues its requests on the same support object.
     */
    private static HttpRequestSupport requestSupport = new HttpRequestSupport();

    public CommonJsHandler(T host) {
        super(host);
    }

    /**
     * Backs the bridge's synchronous call. For xlHttpRequestDownload, key is a file path and the
     * whole file content is returned; any other name or an empty key returns null.
     */
    public static String readResultContent(String name, String key) {
        if ("xlHttpRequestDownload".equals(name) && !TextUtils.isEmpty(key)) {
            String result = FileUtils.readFile(new File(key));
            return result;
        }
        return null;
    }

    @Override
    public final boolean handleJsMessage(JsMessage message) {
        // Starts true, so a message with no name is claimed here and gets no not-supported reply;
        // only the default branch sets it to false.
        boolean processed = true;
        if (TextUtils.isEmpty(message.name)) {
            return processed;
        }
        switch (message.name) {
            // Replies with the app and device identifiers and the SDK level; the map passes
            // through RequestSigner.sign, and its result is what gets sent.
            case "xlGetAppMetaData":
                String callbackId = message.callback;
                Map<String, Object> params = new HashMap<>();
                params.put("versionCode", AppInfo.versionCode);
                params.put("appVersion", AppInfo.appVersion);
                params.put("systemVersion", Build.VERSION.SDK_INT);
                params.put("productID", AppInfo.getProductId());
                params.put("partnerID", AppInfo.getPartnerId());
                params.put("deviceID", AppInfo.getDeviceId());
                callbackWithMap(callbackId, RequestSigner.sign(params));
                break;
            case "xlGetNetworkInfo":
                callbackId = message.callback;
                // status comes from the active network: 1 for Wi-Fi, 2 for mobile, and 0 for
                // Bluetooth, any other type, or no active network.
                int status = 0;
                NetworkInfo networkInfo = ((ConnectivityManager) AppContext.Holder.instance.app
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (networkInfo != null) {
                    switch (networkInfo.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            status = 1;
                            break;
                        case ConnectivityManager.TYPE_MOBILE:
                            status = 2;
                            break;
                        case ConnectivityManager.TYPE_BLUETOOTH:
                            status = 0;
                            break;
                    }
                }
                Context context = AppContext.Holder.instance.app;
                // alias starts as the string "null" and stays that way unless a connected mobile
                // network of a listed type or a connected Wi-Fi is found. A connected LTE line,
                // for example, gives "4g".
                String alias = "null";
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        if (tm != null) {
                            switch (tm.getNetworkType()) {
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                    alias = "2g";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                    alias = "3g";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    alias = "4g";
                                    break;
                            }
                        }
                    }
                    // Checked after the mobile branch, so a device with both connected reports
                    // "wifi".
                    if (wifiInfo != null && wifiInfo.isConnected()) {
                        alias = "wifi";
                    }
                }
                Map<String, Object> networkInfoData = new HashMap<>();
                // Both values go out as strings; a Wi-Fi connection gives status "1" and alias
                // "wifi".
                networkInfoData.put("status", String.valueOf(status));
                networkInfoData.put("alias", String.valueOf(alias));
                callbackWithMap(callbackId, networkInfoData);
                break;
            case "xlHttpRequestForward":
                handleRequest(message.json, message.callback);
                break;
            case "xlHttpRequestDownload":
                handleDownload(message.json, message.callback);
                break;
            case "xlReportStatistics":
                // A report without a JSON body is dropped.
                if (message.json != null) {
                    reportStatistics(message.json);
                }
                break;
            case "xlSetConfig":
                JSONObject conf = message.json;
                // org.json's optString gives an empty string for a missing entry, so a message
                // without a key is ignored.
                String key = conf == null ? null : conf.optString("key");
                String value = conf == null ? null : conf.optString("value");
                if (!TextUtils.isEmpty(key)) {
                    // A value longer than 16 * 1024 = 16384 characters is cut to its first 16384;
                    // a 20000-character value stores 16384.
                    if (!TextUtils.isEmpty(value) && value.length() > 16 * 1024) {
                        value = value.substring(0, 16 * 1024);
                    }
                    // Written with apply, so the write finishes in the background.
                    getPreferences().edit().putString(key, value).apply();
                }
                break;
            case "xlGetConfig":
                conf = message.json;
                callbackId = message.callback;
                key = conf == null ? null : conf.optString("key");
                // An empty or missing key gets no callback at all.
                if (!TextUtils.isEmpty(key)) {
                    Map<String, Object> callbackJson = new HashMap<>(3);
                    String v = "";
                    SharedPreferences sp = getPreferences();
                    if (sp.contains(key)) {
                        v = sp.getString(key, "");
                    }
                    callbackJson.put("key", key);
                    callbackJson.put("value", v);
                    // hasKey lets the page tell a stored empty string from a missing entry, since
                    // both send value as an empty string.
                    callbackJson.put("hasKey", sp.contains(key));
                    callbackWithMap(callbackId, callbackJson);
                }
                break;
            default:
                processed = false;
                break;
        }
        return processed;
    }

    private void callbackWithMap(String callback, Map<String, Object> params) {
        // No reply is sent when the page gave no callback id or the handler is already destroyed.
        if (JsUtils.isNullOrEmpty(callback) || isDestroyed()) {
            return;
        }
        JsCallScript jsCallScript = new JsCallScript(callback);
        jsCallScript.params = params;
        evaluateCallback(jsCallScript);
    }

    /**
     * Set by the owning bridge to its WebView's user agent string. It is sent only by requests
     * that bring no User-Agent header of their own.
     */
    public String userAgentOverride;

    private String getUserAgent() {
        // With no override, the header goes out empty.
        return userAgentOverride == null ? "" : userAgentOverride;
    }

    /**
     * Compares the scheme, host and port of the page loaded in the host view with those of the
     * target; for a WebViewContainer host, its inner webView is used.
     */
    private boolean isPageOrigin(String url) {
        View view = host == null ? null : host.viewHost.getView();
        if (view instanceof WebViewContainer) {
            view = ((WebViewContainer) view).webView;
        }
        String pageUrl = view instanceof WebView ? ((WebView) view).getUrl() : null;
        // With no host view, or before any page is loaded, there is no URL, so no cookies are
        // attached.
        if (pageUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri target = Uri.parse(url);
        // Uri.getPort gives -1 when no port is written, so a page and a target on the same https
        // host with no port both give -1 and match, whatever their paths.
        return TextUtils.equals(page.getScheme(), target.getScheme())
                && TextUtils.equals(page.getHost(), target.getHost()) && page.getPort() == target.getPort();
    }

    private void handleRequest(JSONObject json, final String callbackId) {
        if (json == null) {
            return;
        }
        String url;
        String method;
        // url and method are required; if either is missing, the request is dropped and the page's
        // callback is never called.
        try {
            url = json.getString("url");
            method = json.getString("method");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Missing options fall back to org.json defaults: timeout 0, empty body and encoding, and
        // no extra headers.
        int timeout = json.optInt("timeout");
        String postContent = json.optString("postContent");
        String contentEncoding = json.optString("contentEncoding");
        JSONObject headerJson = json.optJSONObject("header");
        boolean withClientHeader = json.optBoolean("withClientHeader", false);
        final HttpRequestSupport.RequestBuilder request;
        boolean useUrlSignature = json.optBoolean("useUrlSignature", false);
        json.optBoolean("gzip", false);
        // useUrlSignature picks a JsHttpRequest; otherwise an OkHttpRequest is built.
        if (useUrlSignature) {
            request = new HttpRequestSupport.JsHttpRequest(url);
            request.mMethod = "GET";
        } else {
            request = OkHttpRequest.create(url);
        }
        request.mMethod = method;
        request.mTimeout = timeout;
        // The body and its encoding are set only when postContent is non-empty.
        if (!TextUtils.isEmpty(postContent)) {
            request.mBodyContent = postContent;
            request.mContentEncoding = contentEncoding;
        }
        if (headerJson != null) {
            Iterator<String> iterator = headerJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String headerValue = headerJson.optString(key);
                // Headers whose value is empty are skipped.
                if (!TextUtils.isEmpty(headerValue)) {
                    request.putHeader(key, headerValue);
                }
            }
        }
        if (withClientHeader) {
            // The app's base headers are added after the page's own ones, as a fresh copy of the
            // map.
            request.putHeaders(new HashMap<>(HttpRequestHelper.getBaseHeadersInternal()));
        }
        if (!request.hasHeader("User-Agent")) {
            request.putHeader("User-Agent", getUserAgent());
        }
        // The user's cookies go only with a request to the page's own origin.
        if (isPageOrigin(url)) {
            request.putHeader("Cookie", CookieManager.getInstance().getCookie(url));
        }
        // Without a Referer header, the target URL itself is sent as the referer.
        if (!request.hasHeader("Referer")) {
            request.putHeader("Referer", url);
        }
        request.responseCallback = new HttpRequestSupport.ResponseCallback() {
            @Override
            public void onResponse(int result, int status, String responseText) {
                // A result of 0 reports success with status 200 and the response text. Any other
                // result reports isSuccess false, empty text and the status it was given.
                if (result == 0) {
                    final Map<String, Object> map = new HashMap<>();
                    map.put("isSuccess", true);
                    map.put("responseText", responseText);
                    map.put("status", 200);
                    JsCallScript jsCallScript = new JsCallScript(callbackId);
                    jsCallScript.params = map;
                    jsCallScript.prepareScript();
                    evaluateCallback(jsCallScript);
                } else {
                    final Map<String, Object> map = new HashMap<>();
                    map.put("isSuccess", false);
                    map.put("responseText", "");
                    map.put("status", status);
                    JsCallScript jsCallScript = new JsCallScript(callbackId);
                    jsCallScript.params = map;
                    jsCallScript.prepareScript();
                    evaluateCallback(jsCallScript);
                }
            }
        };
        // Queued on the shared support; the page hears back only through the callback above.
        requestSupport.enqueue(request);
    }

    private void handleDownload(JSONObject json, final String callbackId) {
        if (json == null) {
            return;
        }
        String url;
        String method;
        try {
            url = json.getString("url");
            method = json.getString("method");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Options are read the same way as in handleRequest, but a download always builds an
        // OkHttpRequest.
        int timeout = json.optInt("timeout");
        String postContent = json.optString("postContent");
        String contentEncoding = json.optString("contentEncoding");
        JSONObject headerJson = json.optJSONObject("header");
        boolean withClientHeader = json.optBoolean("withClientHeader", false);
        final HttpRequestSupport.RequestBuilder request = OkHttpRequest.create(url);
        request.mMethod = method;
        request.mTimeout = timeout;
        if (!TextUtils.isEmpty(postContent)) {
            request.mBodyContent = postContent;
            request.mContentEncoding = contentEncoding;
        }
        if (headerJson != null) {
            Iterator<String> iterator = headerJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String headerValue = headerJson.optString(key);
                if (!TextUtils.isEmpty(headerValue)) {
                    request.putHeader(key, headerValue);
                }
            }
        }
        if (withClientHeader) {
            request.putHeaders(new HashMap<>(HttpRequestHelper.getBaseHeadersInternal()));
        }
        if (!request.hasHeader("User-Agent")) {
            request.putHeader("User-Agent", getUserAgent());
        }
        // The user's cookies go only with a request to the page's own origin.
        if (isPageOrigin(url)) {
            request.putHeader("Cookie", CookieManager.getInstance().getCookie(url));
        }
        if (!request.hasHeader("Referer")) {
            request.putHeader("Referer", url);
        }
        // The MD5 of the URL plus the current time in milliseconds names the file, so repeated
        // downloads of one URL get separate files in the cache directory.
        String fileName = "http_" + Md5Utils.md5(url.getBytes()) + "_" + System.currentTimeMillis();
        request.downloadPath = new File(HttpRequestSupport.getCacheDirectory(), fileName).getAbsolutePath();
        request.downloadCallback = new HttpRequestSupport.DownloadCallback() {
            @Override
            public void onDownloaded(int result, int status, String key) {
                // Success reports the key given by the download, with status 200; failure reports
                // an empty key and the status it was given.
                if (result == 0) {
                    final Map<String, Object> map = new HashMap<>();
                    map.put("isSuccess", true);
                    map.put("responseKey", key);
                    map.put("status", 200);
                    JsCallScript jsCallScript = new JsCallScript(callbackId);
                    jsCallScript.params = map;
                    jsCallScript.prepareScript();
                    evaluateCallback(jsCallScript);
                } else {
                    final Map<String, Object> map = new HashMap<>();
                    map.put("isSuccess", false);
                    map.put("responseKey", "");
                    map.put("status", status);
                    JsCallScript jsCallScript = new JsCallScript(callbackId);
                    jsCallScript.params = map;
                    jsCallScript.prepareScript();
                    evaluateCallback(jsCallScript);
                }
            }
        };
        requestSupport.enqueue(request);
    }

    private static void reportStatistics(JSONObject json) {
        // The body is copied through its string form before it is read.
        String jsonString = json.toString();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int reportPlat = jsonObject.optInt("reportPlat");
            String hubbleEventId = jsonObject.optString("hubbleEventId");
            String hubbleAttribute1 = jsonObject.optString("hubbleAttribute1");
            // The event is built from hubbleEventId and hubbleAttribute1; each is an empty string
            // when missing.
            AnalyticsEvent analyticsEvent = EventFactory.create(hubbleEventId, hubbleAttribute1);
            JSONObject hubbleExData = jsonObject.optJSONObject("hubbleExData");
            if (hubbleExData != null) {
                Iterator<String> keyIter = hubbleExData.keys();
                while (keyIter.hasNext()) {
                    String keyStr = keyIter.next();
                    // JSON null entries and empty values are left out of the event.
                    if (hubbleExData.isNull(keyStr)) {
                        continue;
                    }
                    String valueStr = hubbleExData.optString(keyStr);
                    if (!TextUtils.isEmpty(valueStr)) {
                        analyticsEvent.add(keyStr, valueStr);
                    }
                }
            }
            // reportPlat 0 or 1 sends the event. A missing reportPlat reads as 0, and any other
            // number sends nothing.
            if (reportPlat == 0) {
                EventReporter.report(analyticsEvent);
            } else if (reportPlat == 1) {
                EventReporter.report(analyticsEvent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One private preferences file holds the settings of every page, so a key set by one page can
     * be read by any other.
     */
    private static SharedPreferences getPreferences() {
        return AppContext.Holder.instance.app.getSharedPreferences("JS_BRIDGE_PREFERENCES", Context.MODE_PRIVATE);
    }

}
