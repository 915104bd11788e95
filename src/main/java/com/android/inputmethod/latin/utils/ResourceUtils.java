/*
 * Keyboard size from resources: the full display width and a configured height, both in pixels.
 */
package com.android.inputmethod.latin.utils;

import android.content.res.Resources;

import com.android.inputmethod.latin.R;

public final class ResourceUtils {
    private ResourceUtils() {}

    /** The keyboard spans the screen's width. */
    public static int getKeyboardWidth(Resources res) {
        // Read from the current display metrics, so it follows rotation.
        return res.getDisplayMetrics().widthPixels;
    }

    public static int getKeyboardHeight(Resources res) {
        return res.getDimensionPixelSize(R.dimen.config_keyboard_height);
    }
}
