/*
 * Sizes an image view to the keyboard's width and to the suggestion strip plus keyboard height,
 * both taken from resources.
 */
package com.android.inputmethod.customtheme;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.utils.ResourceUtils;

public class KeyboardBackgroundImageView extends AppCompatImageView {

    public KeyboardBackgroundImageView(Context context) {
        super(context);
    }

    public KeyboardBackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardBackgroundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * super.onMeasure runs first, then its result is replaced: width is keyboard width plus
     * horizontal padding, height is suggestion strip height plus keyboard height plus vertical
     * padding, whatever the parent's measure specs allow.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();

        int width = ResourceUtils.getKeyboardWidth(res) + getPaddingLeft() + getPaddingRight();
        int height = res.getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        height += ResourceUtils.getKeyboardHeight(res) + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(width, height);
    }
}
