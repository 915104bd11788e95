/*
 * Shares to one package, which is fixed by the constructor. Files go by direct intent and report
 * their result at once. Enabled links and all APKs go through the share report first, and the URL
 * and text it returns are sent as text to the package. shareApk stays overridable, so subclasses
 * such as WhatsAppTarget can send the APK file instead.
 */
package com.xl.share.target;

import android.content.Context;

import com.xl.share.info.ApkShareInfo;
import com.xl.share.info.ShareFileInfo;
import com.xl.share.info.UriShareInfo;
import com.xl.share.AppNameResolver;
import com.xl.share.ShareIntents;
import com.xl.share.ShareReporter;
import com.xl.thunder.common.util.UrlCodec;

import java.util.Collections;

public class PackageTarget extends ShareTarget {
    /**
     * Package-private, so subclasses reuse it for their intents and report lookups.
     */
    String packageName;

    public PackageTarget(String packageName){
        this.packageName = packageName;
    }

    @Override
    protected final boolean shareFile(
            final Context context,
            ShareFileInfo shareContent,
            final ShareCallback callback) {
        // The callback fires before the return, so false here means the result has already been
        // delivered.
        boolean result = ShareIntents.shareFiles(context, packageName, shareContent.title, shareContent.paths);
        callback.onResult(result);
        return false;
    }

    @Override
    protected final boolean shareUri(final Context context, UriShareInfo uriShareInfo, final ShareCallback callback) {
        if (uriShareInfo.enabled){
            // The name from AppNameResolver labels the report, and the response's URL and text
            // replace the link's own.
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
            // Disabled links skip the report and share uri and title unchanged, still calling
            // onFinished before onResult.
            boolean result = ShareIntents.shareTextToPackage(context, packageName, uriShareInfo.uri, uriShareInfo.title);
            callback.onFinished();
            callback.onResult(result);

            return false;
        }
    }

    @Override
    protected boolean shareApk(final Context context, final ApkShareInfo apkShareInfo, final ShareCallback callback) {
        ShareReporter.reportShareLinkInfo(AppNameResolver.getAppName(packageName), apkShareInfo, new ShareReporter.ShareReportCallback(){
            @Override
            public void onReportResult(ShareReporter.ShareReportResponse response) {
                boolean result = false;
                if (response != null && response.isSuccess()){
                    // Adds the caller's from value to the returned URL under pagefrom before
                    // sending it to the package.
                    String url = UrlCodec.appendParams(response.shareUrl, Collections.singletonMap("pagefrom", apkShareInfo.from));
                    result = ShareIntents.shareTextToPackage(context, packageName, url, response.shareText);
                }

                callback.onFinished();
                callback.onResult(result);
            }
        });

        return true;
    }
}
