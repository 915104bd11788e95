/*
 * A FrameLayout title bar whose contents come from a layout resource, configured from XML
 * attributes read once at construction. It finds the back view, title and right-items container by
 * id, and can fill the container from a second layout. When asked, it binds the title and the back
 * press to the hosting Activity. In translucent mode it adds a status-bar placeholder, and
 * onMeasure grows the bar's height by the status bar height so its own content keeps its size.
 */
package com.xl.thunder.commonui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.whatsapp.sticker.keyboard.R;

/**
 * 自定义导航头部。
 */
public class NavigationTitleBar extends FrameLayout {
    private View contentView;
    private View backView;
    private TextView titleView;
    private ViewGroup rightItemsView;
    /**
     * 标记当前组件是否是沉浸式状态栏模式
     */
    private boolean translucentStatus = false;

    public NavigationTitleBar(Context context) {
        // The shorter constructors chain to the three-argument one with null attributes and a zero
        // default style, so initAttributes runs once.
        this(context, null);
    }

    public NavigationTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    public NavigationTitleBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (translucentStatus) {
            int statusH = TranslucentStatusPlaceholder.getStatusBarHeight(getContext());
            // Example: content measured at 144px with a 72px status bar gives a height of 216px.
            // With translucent status off, the size stays as the superclass measured it.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + statusH);
        }
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.NavigationTitleBar, defStyleAttr, defStyleRes);
        int layoutId = 0;
        int menuItemsLayoutId = 0;
        boolean associateWithActivity = false;
        boolean statusBarTransparent = false;
        translucentStatus = typedArray.getBoolean(R.styleable.NavigationTitleBar_nav_bar_translucent_status, false);
        statusBarTransparent = typedArray.getBoolean(R.styleable.NavigationTitleBar_nav_bar_status_bar_transparent, false);
        associateWithActivity = typedArray.getBoolean(R.styleable.NavigationTitleBar_nav_bar_associate_with_activity, false);
        layoutId = typedArray.getResourceId(R.styleable.NavigationTitleBar_nav_bar_layout, 0);
        // Zero means the attribute was not set, so the dark layout is the default.
        if (layoutId == 0) {
            layoutId = R.layout.layout_navigation_title_bar_dark;
        }
        menuItemsLayoutId = typedArray.getResourceId(R.styleable.NavigationTitleBar_nav_bar_menu_items_layout, 0);
        typedArray.recycle();
        LayoutInflater.from(context).inflate(layoutId, this);
        contentView = findViewById(R.id.nav_bar_content);
        backView = findViewById(R.id.nav_back);
        titleView = findViewById(R.id.nav_title);
        rightItemsView = findViewById(R.id.nav_right_items);
        // Menu items are added only when a menu layout is given and the chosen layout also has the
        // right-items container.
        if (menuItemsLayoutId != 0 && rightItemsView != null) {
            inflate(context, menuItemsLayoutId, rightItemsView);
        }

        // Binding needs both the attribute and a context that is itself an Activity; otherwise the
        // title and back click are left unset.
        if (associateWithActivity && context instanceof Activity) {
            titleView.setText(((Activity) context).getTitle());
            backView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context is re-checked at click time rather than captured when the
                    // listener is created.
                    if (v.getContext() instanceof Activity) {
                        ((Activity) v.getContext()).onBackPressed();
                    }
                }
            });
        }

        if(translucentStatus) {
            TranslucentStatusPlaceholder statusBarPlaceholder = new TranslucentStatusPlaceholder(getContext());
            // A transparent status bar skips the background, so whatever lies behind shows through
            // the placeholder.
            if(!statusBarTransparent) {
                statusBarPlaceholder.setBackgroundResource(R.drawable.commonui_status_bar_bg);
            }
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
            statusBarPlaceholder.setLayoutParams(layoutParams);
            // Added after the inflated layout, so the placeholder is drawn above it at the top
            // edge.
            addView(statusBarPlaceholder, layoutParams);
        }
    }

    public void setOnBackClick(OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }


    public TextView getTitleTextView() {
        return titleView;
    }
}
