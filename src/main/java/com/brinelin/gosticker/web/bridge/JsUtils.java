/*
 * Helpers for the JS bridge: an emptiness test, escaping for strings placed inside single-quoted
 * JS literals, and a user agent suffix built from the app version and parts of the device id.
 */
package com.brinelin.gosticker.web.bridge;

import android.text.TextUtils;

import com.xl.thunder.common.app.AppInfo;

public final class JsUtils {

    /**
     * Case is ignored, so "NULL" and "Undefined" also count as empty, just like null and "".
     */
    public static boolean isNullOrEmpty(String string) {
        return TextUtils.isEmpty(string) || "null".equalsIgnoreCase(string) || "undefined".equalsIgnoreCase(string);
    }

    /**
     * 转义 JS 字符串中的单引号和反斜杠
     */
    public static String escapeJsString(String str) {
        // Fast path: try to avoid expensive operations on strings when they
        // have no characters which need escaping.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        if (!str.contains("\\") && !str.contains("'")) {
            return str;
        }
        // Capacity is only a hint. Under 4096 chars it is the length plus 31, rounded down to a
        // multiple of 16: 10 chars give 41, then 32. Longer strings count the escapes first: 5000
        // chars with 3 quotes give 5003 plus 15, which is 5018, then 5008.
        int buffSize = str.length();
        if (buffSize < 4096) {
            buffSize += 31;
        } else {
            // count the characters that need escaping
            for (int i = 0; i < str.length(); i++) {
                if ("'\\".indexOf(str.charAt(i)) != -1) {
                    buffSize++;
                }
            }
            buffSize += 15;
        }
        buffSize = (buffSize / 16) * 16;
        StringBuilder out = new StringBuilder(buffSize);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ("'\\".indexOf(c) != -1) {
                out.append("\\").append(c);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    public static String buildUserAgent(String browserAgent) {
        StringBuilder builder = new StringBuilder(1024).append(" INSticker/").append(AppInfo.versionName)
                .append(" (").append(browserAgent).append("; ").append(" appFlavor/stable; ");
        String deviceId = AppInfo.getDeviceId();
        // A device id longer than 10 chars contributes its first five and last five chars, so the
        // 12 chars abcdefghijkl give abcdehijkl; shorter or empty ids are appended as they are.
        if(TextUtils.isEmpty(deviceId) || deviceId.length() <= 10) {
            builder.append(" ZGV2aWNlX22/" + deviceId + "; ");
        } else {
            builder.append(" ZGV2aWNlX22/" + deviceId.substring(0, 5)  + deviceId.substring(deviceId.length() - 5) + "; ");
        }
        // The second token takes only the last four chars of ids longer than 4.
        if(TextUtils.isEmpty(deviceId) || deviceId.length() <= 4) {
            builder.append(" ZGV2aWNlX2l/" + deviceId + " ");
        }else {
            builder.append(" ZGV2aWNlX2l/" + deviceId.substring(deviceId.length() - 4) + " ");
        }
        builder.append(" ) ");
        return builder.toString();
    }
}
