/*
 * Static helpers built on the Android package manager and intents: one reports whether a package
 * is installed, the other opens a store details page for an app id by firing a view intent at a
 * market: URI.
 */
package com.xl.thunder.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.xl.thunder.common.util.UrlCodec;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class AppUtils {

	private static Map<String, SoftReference<Object>> cache;
	static {
		cache = new HashMap<String, SoftReference<Object>>();
	}
	
	private static Pattern versionPattern = Pattern.compile("\\d+(\\.\\d+)?");

	/**
	 * 检测指定包名的APP是否安装
	 * 
	 * @param packageName
	 *            安装包名
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		// Null or empty names return false before the package manager is queried.
		if (TextUtils.isEmpty(packageName))
			return false;
		final PackageManager packageManager = context.getPackageManager();
		PackageInfo pinfo = null;
		try {
			// Flags 0 asks only for basic package info; an unknown package throws
			// NameNotFoundException, which becomes false.
			pinfo = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return pinfo != null;
	}
	
    /**
     * 打开Market
     */
    public static void openMarket(Context context, String appId) {
        String uri = "market://details?id=" + UrlCodec.encode(appId, "UTF-8");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        // Any failure to start, such as no activity handling market: URIs, is printed and
        // swallowed, so the caller gets no signal.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
