/*
 * Describes the app's own installed APK as something to share. defaultInfo fills the name, the APK
 * path from the running app's ApplicationInfo, and a fixed official URL. It also builds a channel
 * whose title and url copy that name and URL. resourceContent supplies the title-only part of the
 * JSON that BaseShareInfo.toShareJson assembles.
 */
package com.xl.share.info;

import com.xl.share.ShareConstants;
import com.xl.share.ShareContentHelper;
import com.xl.thunder.common.AppContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ApkShareInfo extends BaseShareInfo {
    public String appName;
    public String apkFilePath;

    private ShareContentHelper.ShareContent channel;

    @Override
    public final ShareContentHelper.ShareContent getChannel() {
        return channel;
    }

    private String officialUrl;

    public static ApkShareInfo defaultInfo(){
        ApkShareInfo shareInfo = new ApkShareInfo();
        shareInfo.appName = ShareConstants.appName;
        // DefaultPackageTarget and WhatsAppTarget pass this value as the file to share: the app's
        // own installed APK.
        shareInfo.apkFilePath = AppContext.Holder.instance.app.getApplicationInfo().sourceDir;
        shareInfo.officialUrl = "http://m.sharehub.example";
        shareInfo.resourceType = "app";
        // The share reports read their fields from the channel.
        shareInfo.channel = new ShareContentHelper.ShareContent();
        shareInfo.channel.title = shareInfo.appName;
        shareInfo.channel.url = shareInfo.officialUrl;
        return shareInfo;
    }

    @Override
    protected final JSONObject resourceContent() {
        // Only the title goes into resource_content; the APK path and official URL are left out of
        // the JSON.
        Map<String, Object> map = new HashMap<>();
        map.put("title", appName);
        return new JSONObject(map);
    }

    @Override
    public final String toString() {
        return "ShareApkInfo{" +
                "mOfficialUrl='" + officialUrl + '\'' +
                ", mAppName='" + appName + '\'' +
                ", mApkFilePath='" + apkFilePath + '\'' +
                '}';
    }
}
