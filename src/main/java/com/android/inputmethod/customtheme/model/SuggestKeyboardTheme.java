/*
 * Plain holder of the suggestion strip's backgrounds and colours. The word colours sit in a nested
 * SuggestKeyTextColors, which stays null until something sets it.
 */
package com.android.inputmethod.customtheme.model;

import android.graphics.drawable.Drawable;

/** The suggestion strip's look. */
public final class SuggestKeyboardTheme {
    public Drawable keyboardBackground;
    public Drawable moreSuggestKeyboardBackground;
    public Drawable suggestWordsPanelBackground;
    public SuggestKeyTextColors suggestKeyTextColors;
    public int moreSuggestKeyTextColor;
    public int suggestDividerColor;
}
