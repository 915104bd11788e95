/*
 * Shares through the general share path rather than a named package. Files are sent with an empty
 * package and title, and links are reported first when enabled. APKs are always reported: the
 * caller's from value is added to the returned URL as pagefrom, and the result is sent as text
 * with a null package.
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

public final class MoreTarget extends ShareTarget {

    @Override
    protected final boolean shareFile(
            final Context context,
            ShareFileInfo shareContent,
            final ShareCallback callback) {
        // Empty strings stand where the other targets pass a package name and a title.
        boolean result = ShareIntents.shareFiles(context, "", "", shareContent.paths);
        callback.onResult(result);
        return false;
    }

    @Override
    protected final boolean shareUri(final Context context, UriShareInfo uriShareInfo, final ShareCallback callback) {
        if (uriShareInfo.enabled){
            // The report lookup uses the empty name here, unlike shareApk, which uses "more".
            ShareReporter.reportShareLinkInfo(AppNameResolver.getAppName(""), uriShareInfo, new ShareReporter.ShareReportCallback(){
                @Override
                public void onReportResult(ShareReporter.ShareReportResponse response) {
                    boolean result = false;
                    if (response != null && response.isSuccess()){
                        // shareText takes no package, unlike the shareTextToPackage path used by
                        // PackageTarget.
                        result = ShareIntents.shareText(context, response.shareUrl, response.shareText);
                    }

                    callback.onFinished();
                    callback.onResult(result);
                }
            });

            return true;

        } else {
            boolean result = ShareIntents.shareText(context, uriShareInfo.uri, uriShareInfo.title);
            callback.onFinished();
            callback.onResult(result);

            return false;
        }

    }

    @Override
    protected final boolean shareApk(final Context context, final ApkShareInfo apkShareInfo, final ShareCallback callback) {
        // Returns true at once; onFinished and the success flag come only from the report
        // callback.
        ShareReporter.reportShareLinkInfo(AppNameResolver.getAppName("more"), apkShareInfo, new ShareReporter.ShareReportCallback(){
            @Override
            public void onReportResult(ShareReporter.ShareReportResponse response) {
                boolean result = false;
                if (response != null && response.isSuccess()){
                    // pagefrom carries the caller's from value on the URL returned by the report.
                    String url = UrlCodec.appendParams(response.shareUrl, Collections.singletonMap("pagefrom", apkShareInfo.from));
                    result = ShareIntents.shareTextToPackage(context, null, url, response.shareText);
                }

                callback.onFinished();
                callback.onResult(result);
            }
        });

        return true;
    }
}
