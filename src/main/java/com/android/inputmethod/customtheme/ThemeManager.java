/*
 * Holds the current theme in a process-wide singleton created when the class loads. theme starts
 * null and is assigned by callers; each getter checks it for null and then returns one section of
 * it, so callers must still handle a null section.
 */
package com.android.inputmethod.customtheme;

import com.android.inputmethod.customtheme.model.ExpressionTheme;
import com.android.inputmethod.customtheme.model.IconFilterColorSet;
import com.android.inputmethod.customtheme.model.MainKeyboardTheme;
import com.android.inputmethod.customtheme.model.PreviewKeyTheme;
import com.android.inputmethod.customtheme.model.SuggestKeyboardTheme;

public final class ThemeManager {

    private static ThemeManager INSTANCE = new ThemeManager();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    private ThemeManager() {
    }

    public String currentFolder;

    public ThemeData theme;


    /**
     * Returns an empty string rather than null when no theme is set; with a theme, it returns
     * themeId as stored.
     */
    public final String getThemeId() {
        return theme == null ? "" : theme.themeId;
    }

    public final MainKeyboardTheme getMainKeyboardTheme() {
        return theme == null ? null : theme.mainKeyboardTheme;
    }

    public final SuggestKeyboardTheme getSuggestKeyboardTheme() {
        return theme == null ? null : theme.suggestKeyboardTheme;
    }

    public final ExpressionTheme getExpressionTheme() {
        return theme == null ? null : theme.expressionTheme;
    }

    public final PreviewKeyTheme getPreviewKeyTheme() {
        return theme == null ? null : theme.previewKeyTheme;
    }

    public final IconFilterColorSet getIconFilterColorSet() {
        return theme == null ? null : theme.iconFilterColorSet;
    }

}
