/*
 * Resizes the tabs of a TabLayout to their content width and gives each tab 10 dp margins on both
 * sides. The work is posted to the layout, so it runs on a later pass of its UI thread rather than
 * during the call. The first child of the TabLayout is taken as the LinearLayout holding the tab
 * views. Clipping is turned off on that layout and on each tab.
 */
package com.brinelin.gosticker.ui;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.xl.thunder.common.util.DimenUtils;
import com.xl.thunder.common.util.ScreenUtils;

public final class TabLayoutHelper {

    public static void fitTabsToWidth(final TabLayout tabLayout) {
        // A null layout does nothing.
        if (tabLayout != null) {
            tabLayout.post(new Runnable() {
                @Override
                public final void run() {
                    final TabLayout layout = tabLayout;
                    LinearLayout linearLayout = (LinearLayout) layout.getChildAt(0);
                    linearLayout.setClipChildren(false);
                    linearLayout.setClipToPadding(false);
                    for (int i = 0; i < linearLayout.getChildCount(); i++) {
                        View child = linearLayout.getChildAt(i);
                        // Padding is cleared before measuring, so the measured width covers only
                        // the tab's content.
                        child.setPadding(0, 0, 0, 0);
                        // Measured against the screen width; the resulting width becomes the tab's
                        // fixed layout width.
                        child.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(layout.getContext()), Integer.MIN_VALUE), 0);
                        final int measuredWidth = child.getMeasuredWidth();
                        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                        // The same margin goes on both sides, so adjacent tabs are separated by
                        // twice the margin.
                        int margin = DimenUtils.dpToPx(10.0f);
                        layoutParams.width = measuredWidth;
                        layoutParams.leftMargin = margin;
                        layoutParams.rightMargin = margin;
                        child.setLayoutParams(layoutParams);
                        if (child instanceof ViewGroup) {
                            ViewGroup viewGroup = (ViewGroup) child;
                            viewGroup.setClipChildren(false);
                            viewGroup.setClipToPadding(false);
                        }
                    }
                    // Forces a redraw after all tabs have been updated.
                    layout.invalidate();
                }
            });
        }
    }

}
