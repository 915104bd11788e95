/*
 * Plain holder of the key preview popups' backgrounds and colours, one field per themed element,
 * read and written directly.
 */
package com.android.inputmethod.customtheme.model;

import android.graphics.drawable.Drawable;

/** The key preview popups' look. */
public final class PreviewKeyTheme {
    public Drawable morePreviewKeyboardBackground;
    public Drawable previewKeyBackground;
    public int morePreviewKeyTextColor;
    public int previewKeyTextColor;
    public int morePreviewKeyPressedBackgroundColor;
}
