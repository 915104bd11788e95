/*
 * Turns theme colour strings into packed ARGB ints, with 0 standing for unset.
 */
package com.android.inputmethod.customtheme.model;

import android.graphics.Color;
import android.text.TextUtils;

public final class ColorParser {
    private ColorParser() {}

    /** A theme colour such as "#FF202020"; 0 (unset) for "" or a string that is no colour. */
    public static int parse(String color) {
        if (TextUtils.isEmpty(color)) {
            return 0;
        }
        // Color.parseColor throws IllegalArgumentException on an unknown format, which falls back
        // to 0. A parsed fully transparent black is also 0, so it reads as unset.
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
