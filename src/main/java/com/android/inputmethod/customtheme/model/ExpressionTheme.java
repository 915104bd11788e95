/*
 * Plain holder of the expression panels' colours and background, read and written directly. A
 * colour of 0 counts as unset where a reader checks it, as ShelterHelper does with
 * menuShelterColor.
 */
package com.android.inputmethod.customtheme.model;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/** The emoji, GIF and sticker panels' look. */
public final class ExpressionTheme {
    public int emojiIndicatorColor;
    public int emojiIndicatorBackground;
    public Drawable background;
    public int dividerColor;
    public int menuShelterColor;
    public int netErrorTipTextColor;
    public int netErrorRefreshTextColor;
    public int netErrorRefreshBgColor;
    public int menuColor;
    public int menuSelectedColor;
    /** Built once from menuColor and menuSelectedColor by the panel that shows it. */
    public ColorStateList textColorStateList;
}
