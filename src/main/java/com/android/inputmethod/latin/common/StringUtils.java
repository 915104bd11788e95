/*
 * Converts one Unicode code point to a string of one or two chars.
 */
package com.android.inputmethod.latin.common;

public final class StringUtils {
    private StringUtils() {}

    public static String codePointToString(int codePoint) {
        // For example, 0x10000 gives a surrogate pair. An invalid code point throws
        // IllegalArgumentException.
        return new String(Character.toChars(codePoint));
    }
}
