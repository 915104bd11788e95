/*
 * Finds this package's entry among the enabled input methods and compares its id with the system's
 * default input method setting.
 */
package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * Asks the system, without caching, whether this app's keyboard is enabled and whether it is the
 * current one.
 */
public final class UncachedInputMethodManagerUtils {
    private UncachedInputMethodManagerUtils() {}

    public static boolean isThisImeEnabled(Context context, InputMethodManager imm) {
        return getThisIme(context, imm) != null;
    }

    public static boolean isThisImeCurrent(Context context, InputMethodManager imm) {
        InputMethodInfo ime = getThisIme(context, imm);
        // DEFAULT_INPUT_METHOD holds the current keyboard's id. It only matters when this
        // package's keyboard is enabled, so a disabled one is never reported as current.
        String current = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        return ime != null && ime.getId().equals(current);
    }

    private static InputMethodInfo getThisIme(Context context, InputMethodManager imm) {
        String packageName = context.getPackageName();
        // Returns the first enabled entry from this package, or null when none is enabled.
        for (InputMethodInfo ime : imm.getEnabledInputMethodList()) {
            if (packageName.equals(ime.getPackageName())) {
                return ime;
            }
        }
        return null;
    }
}
