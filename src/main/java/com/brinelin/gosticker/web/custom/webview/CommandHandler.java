/*
 * Dispatches named commands sent from page script through the JS bridge to native Android actions:
 * toasts, opening URLs, browsers or apps, starting downloads, sharing, finishing the activity,
 * checking installed packages and reading the clipboard. handleJsMessage switches on the message
 * name and reads its arguments from the message JSON. For queries it answers through the message
 * callback with a result map. It returns false only for unknown names, so the owning bridge can
 * offer the message to its next handler. A required argument that is missing is answered with a
 * parameter error instead.
 */
package com.brinelin.gosticker.web.custom.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.brinelin.gosticker.download.DownloadTaskFactory;
import com.brinelin.gosticker.web.WebLauncher;
import com.brinelin.gosticker.web.custom.download.DownloadDialogFragment;
import com.brinelin.gosticker.web.custom.download.DownloadManager;
import com.brinelin.gosticker.web.custom.download.H5ShareInfo;
import com.brinelin.gosticker.web.custom.download.MediaDownloader;
import com.brinelin.gosticker.web.bridge.JsBridge;
import com.brinelin.gosticker.web.bridge.JsCallScript;
import com.brinelin.gosticker.web.bridge.JsHandler;
import com.brinelin.gosticker.web.bridge.JsMessage;
import com.brinelin.gosticker.web.bridge.JsUtils;
import com.xl.share.ShareManager;
import com.xl.share.info.UriShareInfo;
import com.xl.thunder.common.util.AppUtils;
import com.xl.thunder.common.util.ClipboardUtils;
import com.xl.thunder.commonui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The generic host type lets this handler serve any JsBridge; only xlGetPageFrom checks for a
 * WebViewBridge host specifically.
 */
public final class CommandHandler<T extends JsBridge> extends JsHandler<T> {
    public CommandHandler(T host) {
        super(host);
    }

    @Override
    public final boolean handleJsMessage(JsMessage message) {
        try {
            // Starts true so every recognised command counts as handled, even when its arguments
            // are absent and nothing happens; only the default branch clears it.
            boolean flag = true;
            final String action = message.name;
            final JSONObject json = message.json;
            final String callback = message.callback;
            switch (action) {
                case "xlShowToast":
                    // A null json makes this and most other commands a silent no-op that still
                    // returns true, with no callback sent.
                    if (json != null) {
                        // getString throws JSONException when "message" is missing, which lands in
                        // the catch below and sends a parameter error instead of showing a toast.
                        String msg = json.getString("message");
                        if (!TextUtils.isEmpty(msg)) {
                            int type = json.optInt("type");
                            if (type == 1) {
                                ToastUtils.showToast(getContext(), msg);
                            } else {
                                ToastUtils.showToast(getContext(), msg);
                            }
                        }
                    }
                    break;
                case "xlOpenUrl":
                    if (json != null) {
                        String title = json.optString("title");
                        // url and openType are required here: a missing one throws JSONException
                        // and the page gets a parameter error, while title and from fall back to
                        // empty strings.
                        String url = json.getString("url");
                        int openType = json.getInt("openType");
                        String from = json.optString("from");
                        // 0 opens the browser, 1 the in-app custom web view and 2 a view intent;
                        // any other value does nothing and sends no callback.
                        switch (openType) {
                            case 0:
                                WebLauncher.openBrowser(getContext(), url, from);
                                break;
                            case 1:
                                WebLauncher.openCustomWebView(getContext(), url, title, from);
                                break;
                            case 2:
                                // Only this branch reports launch failures to the page; e.g. when
                                // no app can handle the URL the callback receives {openType: 2,
                                // errorMsg: "ActivityNotFoundException"}.
                                try {
                                    WebLauncher.startViewIntent(getContext(), url);
                                } catch (Exception e) {
                                    if (e instanceof ActivityNotFoundException) {
                                        sendErrorResult(callback, "ActivityNotFoundException");
                                    } else {
                                        sendErrorResult(callback, e.getMessage());
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case "xlGetPageFrom":
                    // Stays empty unless the host is a WebViewBridge whose view is a
                    // CustomWebView, so the page always receives a "from" key.
                    String from = "";
                    if (host instanceof WebViewBridge) {
                        View v = ((WebViewBridge) host).viewHost.getView();
                        if (v instanceof CustomWebView) {
                            from = ((CustomWebView) v).getFrom();
                        }
                    }
                    sendSingleResult(callback, "from", from);
                    break;
                case "xlOpenApp":
                    if (json != null) {
                        int openType = json.optInt("openType");
                        String pkgName = json.optString("pkgName");
                        // Only openType 0, launch by package name, is acted on, and no result is
                        // sent back either way.
                        if (!TextUtils.isEmpty(pkgName) && openType == 0) {
                            Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(pkgName);
                            // getLaunchIntentForPackage returns null when the package is not
                            // installed or has no launcher activity, and the request is then
                            // dropped silently.
                            if (intent != null) {
                                getContext().startActivity(intent);
                            }
                        }
                    }
                    break;
                case "xlAddDownload":
                    if (json != null) {
                        String title = json.optString("title");
                        String url = json.optString("url");
                        String referenceUrl = json.optString("refUrl");
                        String statFrom = json.optString("from");
                        int tipsType = json.optInt("tipsType", 0);
                        // Without a URL nothing is downloaded and the page is not told.
                        if (!TextUtils.isEmpty(url)) {
                            H5ShareInfo h5ShareInfo = new H5ShareInfo();
                            h5ShareInfo.title = title;
                            h5ShareInfo.url = url;
                            h5ShareInfo.from = statFrom;

                            DownloadManager downloadManager = DownloadManager.Holder.instance;
                            Context context = getContext();
                            // The dialog is shown only when the context is a FragmentActivity; the
                            // download starts regardless.
                            if (context instanceof FragmentActivity) {
                                DownloadDialogFragment downloadDialogFragment = new DownloadDialogFragment();
                                downloadDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "TAG_H5ShareInteraction");
                            }

                            // The singleton holds one downloader field, so each new request
                            // replaces the reference to the previous downloader.
                            downloadManager.downloader = new MediaDownloader(h5ShareInfo);
                            // downloadOnly is set here but left untouched in the xlShare path
                            // below, which otherwise builds its downloader the same way.
                            downloadManager.downloader.downloadOnly = true;
                            downloadManager.downloader.start();
                        }
                    }
                    break;
                case "xlShare": {
                    if (json != null) {
                        int shareType = json.optInt("shareType", 0);
                        // Share types outside 0 to 2 are ignored without a callback.
                        if (shareType == 0 || shareType == 1 || shareType == 2) {
                            String title = json.optString("title");
                            String url = json.optString("url");
                            if (!TextUtils.isEmpty(url)) {
                                String mediaType = json.optString("mediaType");
                                String shareSource = json.optString("from");
                                // A missing source defaults to "browser" and a missing platform to
                                // a fixed package name; the platform is used by types 0 and 1.
                                if (TextUtils.isEmpty(shareSource)) {
                                    shareSource = "browser";
                                }
                                String platform = json.optString("platform");
                                if (TextUtils.isEmpty(platform)) {
                                    platform = "com.whatsapp";
                                }

                                // Type 0 runs the media downloader with the platform stored in the
                                // share info; types 1 and 2 build a UriShareInfo and share it
                                // through ShareManager.
                                if (shareType == 0) {
                                    H5ShareInfo h5ShareInfo = new H5ShareInfo();
                                    h5ShareInfo.title = title;
                                    h5ShareInfo.url = url;
                                    h5ShareInfo.mediaType = mediaType;
                                    h5ShareInfo.from = shareSource;
                                    h5ShareInfo.sharePlatform = platform;

                                    // If the target app is missing, the store page is opened
                                    // instead and true is returned at once, skipping both the
                                    // dialog and the download.
                                    if (!AppUtils.isAppInstalled(getContext(), h5ShareInfo.sharePlatform)) {
                                        AppUtils.openMarket(getContext(), h5ShareInfo.sharePlatform);
                                        return true;
                                    }

                                    DownloadManager downloadManager = DownloadManager.Holder.instance;
                                    Context context = getContext();
                                    if (context instanceof FragmentActivity) {
                                        DownloadDialogFragment downloadDialogFragment = new DownloadDialogFragment();
                                        downloadDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "TAG_H5ShareInteraction");
                                    }
                                    downloadManager.downloader = new MediaDownloader(h5ShareInfo);
                                    downloadManager.downloader.start();
                                } else if (shareType == 1) {
                                    // Shares directly to the chosen platform package.
                                    UriShareInfo shareInfo = DownloadTaskFactory.createDownloadTask(url, title, shareSource);
                                    ShareManager.getInstance().shareToPackage(getContext(), platform, shareInfo);
                                } else {
                                    UriShareInfo shareInfo = DownloadTaskFactory.createDownloadTask(url, title, shareSource);
                                    // Same share info, passed to ShareManager.share with no target
                                    // package.
                                    ShareManager.getInstance().share(getContext(), shareInfo, null);
                                }
                            }
                        }
                    }
                    break;
                }
                case "xlFinishSelfActivity":
                    // Nothing happens when the context is not an Activity, e.g. an application
                    // context.
                    if (getContext() != null) {
                        if (getContext() instanceof Activity) {
                            ((Activity) getContext()).finish();
                        }
                    }
                    break;
                case "xlCheckAppInstalled":
                    // A missing pkgNameList throws JSONException out of this call and into the
                    // catch, which sends a parameter error.
                    checkAppInstalled(json, callback);
                    break;
                case "xlOpenBrowser":
                    if (json != null) {
                        String title = json.optString("title");
                        // url is required here too, while openType is optional and defaults to 0.
                        String url = json.getString("url");
                        int openType = json.optInt("openType");
                        String statFrom = json.optString("from");
                        Context context = getContext();
                        if (!TextUtils.isEmpty(url)) {
                            // Numbering differs from xlOpenUrl: 2 is the custom web view, 3 opens
                            // externally, and 0, 1 or any other value goes to the browser; e.g.
                            // openType 1 here opens the browser, not the custom web view.
                            switch (openType) {
                                case 2:
                                    WebLauncher.openCustomWebView(context, url, title, statFrom);
                                    break;
                                case 3:
                                    WebLauncher.openExternal(context, url);
                                    break;
                                default:
                                    WebLauncher.openBrowser(context, url, statFrom);
                            }
                        }
                    }
                    break;
                case "xlGetClipBoardText": {
                    Map<String, Object> resultMap = new HashMap<>();
                    // The result is always sent under the key clipBoardText, whatever the
                    // clipboard holds.
                    resultMap.put("clipBoardText", ClipboardUtils.getClipboardText(getContext()));
                    sendMapResult(callback, resultMap);
                }
                break;
                default:
                    // Unknown names return false so the owning bridge can try its next handler.
                    flag = false;
                    break;
            }
            return flag;
        } catch (JSONException e) {
            e.printStackTrace();
            if (!JsUtils.isNullOrEmpty(message.callback)) {
                evaluateCallback(JsCallScript.create(message.callback, "Params error of method " + message.name));
            }
            // Returning true marks the message as handled, so the bridge does not add a second
            // "Not support method" reply after this parameter error.
            return true;
        }
    }

    /**
     * Only called from the view-intent branch of xlOpenUrl, which is why openType is always 2 in
     * this error map.
     */
    private void sendErrorResult(String callback, String msg) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("openType", 2);
        resultMap.put("errorMsg", msg);
        sendMapResult(callback, resultMap);
    }

    /**
     * Sends nothing when json is null or the list is empty, so the page callback is never invoked
     * in those cases.
     */
    private void checkAppInstalled(JSONObject json, String callback) throws JSONException {
        if (json == null) {
            return;
        }
        final ArrayList<String> pkgNameList = new ArrayList<>();
        JSONArray jsonArray = json.getJSONArray("pkgNameList");
        for (int i = 0; i < jsonArray.length(); i++) {
            String pkgName = jsonArray.getString(i);
            pkgNameList.add(pkgName);
        }

        if (pkgNameList.isEmpty()) {
            return;
        }

        Map<String, Object> resultMap = buildInstalledMap(pkgNameList);
        sendMapResult(callback, resultMap);
    }

    /**
     * Each requested name maps to true if it equals an installed package name; e.g. ["a", "b"]
     * with only "a" installed gives {a: true, b: false}, and duplicate names collapse to one key.
     */
    private Map<String, Object> buildInstalledMap(ArrayList<String> list) {
        HashMap<String, Object> map = new HashMap<>();
        if (list.isEmpty()) {
            return map;
        }
        // Fetched once, then scanned linearly for each requested name; flag 0 asks for no extra
        // package details.
        List<PackageInfo> packageInfos = getContext().getPackageManager().getInstalledPackages(0);
        for (String pkgName : list) {
            boolean isInstall = false;
            for (PackageInfo packageInfo : packageInfos) {
                if (pkgName.equals(packageInfo.packageName)) {
                    isInstall = true;
                    break;
                }
            }
            map.put(pkgName, isInstall);
        }
        return map;
    }
}
