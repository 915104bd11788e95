package com.xl.thunder.common.network.http.request;

import com.xl.thunder.common.app.AppInfo;

import java.util.HashMap;
import java.util.Map;

public final class HttpRequestHelper {
    private HttpRequestHelper() {}

    /** The headers that name this app and its version on every request made for a web page. */
    public static Map<String, String> getBaseHeadersInternal() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Package-Name", AppInfo.getPackageName());
        headers.put("Version-Name", AppInfo.versionName);
        headers.put("Version-Code", String.valueOf(AppInfo.versionCode));
        headers.put("Channel", AppInfo.getChannel());
        return headers;
    }
}
