/*
 * A view whose measured height is always the status bar height, whatever its parent asks for, used
 * to reserve the space under a translucent status bar. Only on API 19 exactly does it add a
 * coloured child that fills it. On other versions it shows only its own background.
 */
package com.xl.thunder.commonui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.util.ScreenUtils;

/**
 * 为支持全面屏的沉浸式实现而提供的占位view。
 */
public class TranslucentStatusPlaceholder extends FrameLayout {
    public TranslucentStatusPlaceholder(Context context) {
        this(context, null);
    }

    public TranslucentStatusPlaceholder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranslucentStatusPlaceholder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addStatusBarView();
    }

    public TranslucentStatusPlaceholder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        addStatusBarView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int statusH = getStatusBarHeight(getContext());
        // The height spec is ignored. Below API 19 the height is 0, so the view collapses.
        setMeasuredDimension(getMeasuredWidth(), statusH);
    }

    private void addStatusBarView() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            appendStatusBarView();
        }
    }

    private void appendStatusBarView() {
        View statusBarView = new View(getContext());
        statusBarView.setBackgroundColor(getResources().getColor(R.color.commonui_status_bar_color));
        // Matching the parent in both directions makes the child fill exactly the height set in
        // onMeasure.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        statusBarView.setLayoutParams(layoutParams);
        addView(statusBarView, layoutParams);
    }

    /**
     * 获取状态栏高度
     */
    static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // Returns 0 below API 19. Otherwise it uses ScreenUtils, falling back to a dimension
        // resource when that reports 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = ScreenUtils.getStatusBarHeight(context);
            if (statusBarHeight == 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(R.dimen.translucent_status_bar_placeholder_height);
            }
        }
        return statusBarHeight;
    }
}
