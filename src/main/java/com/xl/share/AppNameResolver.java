/*
 * Maps a package name to a display label with a fixed switch, and returns "Other" for any package
 * not listed.
 */
package com.xl.share;

public abstract class AppNameResolver {

    public static String getAppName(String pkgName){
        String appName = "Other";
        switch (pkgName){
            case "com.facebook.orca": appName = "Messenger"; break;
            case "com.whatsapp": appName = "WhatsApp"; break;
            case "com.facebook.katana": appName = "Facebook"; break;
        }
        return appName;
    }
}
