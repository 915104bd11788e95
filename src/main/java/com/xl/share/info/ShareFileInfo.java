/*
 * Carries file paths to share, with a title and text, and can optionally include the app's APK.
 * While shouldShareApk is set, each getApkInfo call builds a fresh default APK description;
 * otherwise it returns the last one built, or null.
 */
package com.xl.share.info;

import com.xl.share.ShareContentHelper;

import java.util.ArrayList;
import java.util.List;

public final class ShareFileInfo implements ShareInfo {
    public String title;

    public ShareContentHelper.ShareContent channel;

    @Override
    public final ShareContentHelper.ShareContent getChannel() {
        return channel;
    }

    public List<String> paths = new ArrayList<>();

    public String shareText;

    private ApkShareInfo apkInfo;
    public boolean shouldShareApk;

    public final void addPath(String path) {
        paths.add(path);
    }

    public final ApkShareInfo getApkInfo() {
        if (shouldShareApk) {
            apkInfo = ApkShareInfo.defaultInfo();
        }
        return apkInfo;
    }

    @Override
    public final String toString() {
        return "ShareFileInfo{" +
                "mTitle='" + title + '\'' +
                ", mShareApkInfo=" + apkInfo +
                ", mShouldShareApk=" + shouldShareApk +
                '}';
    }
}
