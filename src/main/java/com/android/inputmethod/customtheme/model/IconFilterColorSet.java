/*
 * Plain holder of icon tint colours plus a ColorStateList derived from them; callers read and
 * write the fields directly.
 */
package com.android.inputmethod.customtheme.model;

import android.content.res.ColorStateList;

/** Tints for the panels' icons. */
public final class IconFilterColorSet {
    public int iconFilterColor;
    public int iconSelectedFilterColor;
    public int iconKeyFilterColor;
    /** Built once from the two icon colours by the panel that shows it. */
    public ColorStateList colorStateList;
}
