/*
 * Text colours for the kinds of suggestion word the strip shows.
 */
package com.android.inputmethod.customtheme.model;

public final class SuggestKeyTextColors {
    public int suggestTextColor;
    public int validTypedTextColor;
    public int typedTextColor;
    public int autoCorrectTextColor;
}
