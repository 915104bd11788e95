package com.brinelin.gosticker.xlui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view whose height follows its width by a ratio (width / height), or whose width follows
 * its height.
 */
public class RatioImageView extends AppCompatImageView {
    private float ratio;
    private boolean widthFollowsHeight;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setWidthFollowsHeight(boolean widthFollowsHeight) {
        this.widthFollowsHeight = widthFollowsHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio <= 0) {
            return;
        }
        if (widthFollowsHeight) {
            setMeasuredDimension((int) (getMeasuredHeight() * ratio), getMeasuredHeight());
        } else {
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() / ratio));
        }
    }
}
