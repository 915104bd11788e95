/*
 * Shares to one named package by direct intents. Files go out together, with the app's APK path
 * appended when requested. An APK is sent as a single file titled with appName, and links go
 * through the share report when enabled. File and APK shares call onResult before returning false,
 * while an enabled link returns true and answers from the report callback.
 */
package com.xl.share.target;

import android.content.Context;

import com.xl.share.info.ApkShareInfo;
import com.xl.share.info.ShareFileInfo;
import com.xl.share.info.UriShareInfo;
import com.xl.share.AppNameResolver;
import com.xl.share.ShareIntents;
import com.xl.share.ShareReporter;

public final class DefaultPackageTarget extends ShareTarget {
    /**
     * The initializer is always overwritten, because the only constructor assigns the field.
     */
    String packageName = "cn.xender";

    public DefaultPackageTarget(String packageName){
        this.packageName = packageName;
    }

    @Override
    protected final boolean shareFile(
            final Context context,
            final ShareFileInfo shareContent,
            final ShareCallback callback) {
        // share apk together
        if (shareContent.shouldShareApk && shareContent.getApkInfo() != null) {
            // This appends to the caller's own list, so the APK goes out in the same intent as the
            // other paths; getApkInfo builds a new default description on each call.
            shareContent.addPath(shareContent.getApkInfo().apkFilePath);
            boolean result = ShareIntents.shareFiles(context, packageName, shareContent.title, shareContent.paths);
            callback.onResult(result);

            return false;

        } else {
            boolean result = ShareIntents.shareFiles(context, packageName, shareContent.title, shareContent.paths);
            callback.onResult(result);

            return false;
        }
    }

    @Override
    protected final boolean shareUri(final Context context, UriShareInfo uriShareInfo, final ShareCallback callback) {
        if (uriShareInfo.enabled){
            // The report response supplies the URL and text; a null or failed response yields
            // false without opening any intent.
            ShareReporter.reportShareLinkInfo(AppNameResolver.getAppName(packageName), uriShareInfo, new ShareReporter.ShareReportCallback(){
                @Override
                public void onReportResult(ShareReporter.ShareReportResponse response) {
                    boolean result = false;
                    if (response != null && response.isSuccess()){
                        result = ShareIntents.shareTextToPackage(context, packageName, response.shareUrl, response.shareText);
                    }

                    callback.onFinished();
                    callback.onResult(result);

                }
            });

            return true;

        } else {
            boolean result = ShareIntents.shareTextToPackage(context, packageName, uriShareInfo.uri, uriShareInfo.title);
            callback.onFinished();
            callback.onResult(result);

            return false;
        }

    }

    @Override
    protected final boolean shareApk(final Context context, final ApkShareInfo apkShareInfo, final ShareCallback callback) {
        boolean result =  ShareIntents.shareFile(context, packageName, apkShareInfo.appName, apkShareInfo.apkFilePath);
        callback.onResult(result);

        return false;
    }
}
