package com.xl.thunder.common.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.xl.thunder.common.AppContext;

/**
 * The app's and the device's identity, read from the application that AppContext holds.
 */
public final class AppInfo {
    public static final String versionName;
    public static final String appVersion;
    public static final int versionCode;

    static {
        Application app = AppContext.Holder.instance.app;
        PackageInfo info = null;
        try {
            info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = info == null ? "" : info.versionName;
        appVersion = versionName;
        versionCode = info == null ? 0 : info.versionCode;
    }

    private AppInfo() {}

    public static String getPackageName() {
        return AppContext.Holder.instance.app.getPackageName();
    }

    /** The product is this app. */
    public static String getProductId() {
        return getPackageName();
    }

    public static String getChannel() {
        return AppContext.Holder.instance.getProvider().getChannel();
    }

    /** The partner that distributes the app is its channel. */
    public static String getPartnerId() {
        return getChannel();
    }

    /** The device's Android id. */
    public static String getDeviceId() {
        return getDeviceGuid(AppContext.Holder.instance.app);
    }

    public static String getDeviceGuid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The IMEI where the system gives it to this app, else "". */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String id = manager == null ? null : manager.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }
}
