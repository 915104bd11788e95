package com.xl.a.info;

import com.xl.share.ShareConstants;
import com.xl.share.ShareContentHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Payload for sharing the host app itself. defaultInfo fills it from ShareConstants.
 */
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
        // DefaultPackageTarget and WhatsAppTarget pass this value as the file to share.
        shareInfo.apkFilePath = ShareConstants.appPackage;
        shareInfo.officialUrl = "http://m.sharehub.example";
        // Becomes resource_type in the report JSON.
        shareInfo.resourceType = "app";
        return shareInfo;
    }

    @Override
    protected final JSONObject resourceContent() {
        // resource_content carries only the app name, as title.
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
