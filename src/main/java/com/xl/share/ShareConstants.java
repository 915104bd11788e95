/*
 * Holds two public static strings that stay null until some caller assigns them.
 */
package com.xl.share;

public final class ShareConstants {

    public static String appPackage;
    public static String appName;
}
