/*
 * Base for each share destination. share picks a handler by the runtime type of the info and
 * passes the callback through. Handlers return true when the outcome will come later from a report
 * callback, and false when onResult was already called. An info of no known type returns false and
 * gets no callback at all.
 */
package com.xl.share.target;

import android.content.Context;

import com.xl.share.info.ApkShareInfo;
import com.xl.share.info.ShareFileInfo;
import com.xl.share.info.ShareInfo;
import com.xl.share.info.UriShareInfo;

public abstract class ShareTarget {

    private ShareCallback callback;

    public final boolean share(Context context,
                               ShareInfo info,
                               ShareCallback callback) {
        this.callback = callback;
        if (info instanceof ShareFileInfo) {
            return shareFile(context, (ShareFileInfo) info, callback);
        } else if (info instanceof UriShareInfo) {
            return shareUri(context, (UriShareInfo) info, callback);
        } else if (info instanceof ApkShareInfo) {
            return shareApk(context, (ApkShareInfo) info, callback);
        } else {
            return false;
        }
    }

    protected abstract boolean shareFile(
            Context context,
            ShareFileInfo shareContent,
            ShareCallback callback);

    protected abstract boolean shareUri(
            Context context,
            UriShareInfo uriShareInfo,
            ShareCallback callback);

    protected abstract boolean shareApk(
            Context context,
            ApkShareInfo apkShareInfo,
            ShareCallback callback);
}
