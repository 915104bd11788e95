/*
 * Reads the selected theme from the latin_ime_theme_sp preferences, passing
 * ThemeLoader.defaultTheme as the fallback value.
 */
package com.android.inputmethod.customtheme;

import android.content.Context;

import com.android.inputmethod.customtheme.assets.ThemeLoader;
import com.xl.thunder.common.util.PrefsHelper;

public final class ThemePreferences {

    public static String getSelectedThemeId(Context context) {
        return new PrefsHelper(context, "latin_ime_theme_sp")
                .getString(
                        "latin_ime_selected_theme", ThemeLoader.defaultTheme);
    }
}
