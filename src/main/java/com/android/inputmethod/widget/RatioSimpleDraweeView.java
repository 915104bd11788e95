/*
 * Fresco drawee view with a ratio setter.
 */
package com.android.inputmethod.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco image whose height follows its width by a ratio (width / height).
 */
public class RatioSimpleDraweeView extends SimpleDraweeView {
    public RatioSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        // Fresco's aspect ratio is width over height, so 2 lays the view out half as tall as it is
        // wide.
        setAspectRatio(ratio);
    }
}
