package com.xl.thunder.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

public final class DeviceUtils {
    private DeviceUtils() {}

    /** The application's meta-data from the manifest, or null. */
    public static Bundle getMetaData(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        return info.metaData;
    }

    /** The Wi-Fi MAC address, or "" when it can't be read. */
    public static String getWifiMac(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            WifiInfo info = manager == null ? null : manager.getConnectionInfo();
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (SecurityException e) {
            return "";
        }
    }
}
