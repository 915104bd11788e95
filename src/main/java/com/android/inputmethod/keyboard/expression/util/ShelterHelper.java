/*
 * Colours a panel's shade view from the current expression theme.
 */
package com.android.inputmethod.keyboard.expression.util;

import android.view.View;

import com.android.inputmethod.customtheme.ThemeManager;
import com.android.inputmethod.customtheme.model.ExpressionTheme;

/**
 * The shade over a panel's edge takes the chosen theme's shelter colour.
 */
public final class ShelterHelper {
    private ShelterHelper() {}

    public static void attach(View shelterView) {
        ExpressionTheme theme = ThemeManager.getInstance().getExpressionTheme();
        // A null view, no theme, or an unset colour of 0 leaves the view's existing background
        // untouched.
        if (shelterView != null && theme != null && theme.menuShelterColor != 0) {
            shelterView.setBackgroundColor(theme.menuShelterColor);
        }
    }
}
