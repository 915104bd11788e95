/*
 * Holds one theme's settings as public fields that ThemeLoader.loadTheme fills from
 * theme_content.json; each section object stays null when the JSON lacks that section, and folder
 * is set afterwards by the loader.
 */
package com.android.inputmethod.customtheme;

import com.android.inputmethod.customtheme.model.ExpressionTheme;
import com.android.inputmethod.customtheme.model.IconFilterColorSet;
import com.android.inputmethod.customtheme.model.MainKeyboardTheme;
import com.android.inputmethod.customtheme.model.PreviewKeyTheme;
import com.android.inputmethod.customtheme.model.SuggestKeyboardTheme;

public final class ThemeData {

    public String themeId;
    public String name;

    /**
     * Sort key: ThemeLoader lists themes with a larger index first.
     */
    public int index;

    public String coverPath;
    /**
     * 文件夹：assets目录里面主题data所在的文件夹，如 theme_assets_default
     */
    public String folder;

    public MainKeyboardTheme mainKeyboardTheme;

    public SuggestKeyboardTheme suggestKeyboardTheme;

    public ExpressionTheme expressionTheme;

    public PreviewKeyTheme previewKeyTheme;

    public IconFilterColorSet iconFilterColorSet;

    public String type;
}
