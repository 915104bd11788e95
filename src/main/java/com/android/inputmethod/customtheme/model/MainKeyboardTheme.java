/*
 * Plain holder of the letter keyboard's drawables and text colours. LatinIME reads
 * keyboardBackground from it for the input view's backdrop.
 */
package com.android.inputmethod.customtheme.model;

import android.graphics.drawable.Drawable;

/** The letter keyboard's look. Colours are 0 when the theme leaves them unset. */
public final class MainKeyboardTheme {
    public Drawable keyBackground;
    public Drawable keyFunctionBackground;
    public Drawable keySpaceBackground;
    public Drawable keyboardBackground;
    public int keyTextColor;
    public int keyHintTextColor;
    public int functionKeyTextColor;
    public Drawable shiftKeyIcon;
    public Drawable shiftKeyShiftedIcon;
    public Drawable deleteKeyIcon;
    public Drawable enterKeyIcon;
}
