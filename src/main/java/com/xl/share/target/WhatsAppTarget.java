/*
 * A PackageTarget fixed to one package. Its APK share sends the installed APK file directly
 * instead of a reported link, and reports the result before returning false.
 */
package com.xl.share.target;

import android.content.Context;

import com.xl.share.info.ApkShareInfo;
import com.xl.share.ShareIntents;

public final class WhatsAppTarget extends PackageTarget {

    public WhatsAppTarget(){
        super("com.whatsapp");
    }

    @Override
    protected final boolean shareApk(final Context context, final ApkShareInfo apkShareInfo, final ShareCallback callback) {
        boolean result = ShareIntents.shareFile(context, packageName, apkShareInfo.appName, apkShareInfo.apkFilePath);
        callback.onResult(result);
        return false;
    }
}
