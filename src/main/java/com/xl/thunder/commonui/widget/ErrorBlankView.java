/*
 * A white RelativeLayout that shows an error or empty state: an icon, a title, detail text, an
 * action button and a guide button, all inflated from one layout. setBlankViewType decides which
 * buttons show and may overwrite the title, while setBlankContent fills in the icon, title and
 * detail. showNoNetworkState calls both, in that order. The type starts as the network type and is
 * applied during construction, so a fresh view already shows the no-network title with both
 * buttons hidden.
 */
package com.xl.thunder.commonui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.whatsapp.sticker.keyboard.R;

/**
 * 异常状态页面
 */
public class ErrorBlankView extends RelativeLayout {
    private static final int TYPE_NO_ACTION_BTN = 0;
    private static final int TYPE_ACTION_BTN_REFRESH = 1;
    private static final int TYPE_ACTION_BTN_NETWORK = 2;
    private View contentView;
    private ImageView iconView;
    private TextView titleView;
    private TextView detailView;
    private TextView actionButton;
    private TextView emptyGuideButton;
    /**
     * Applied by inflateContentView. A value other than 0, 1 or 2 is stored but changes no view.
     */
    private int blankViewType = TYPE_ACTION_BTN_NETWORK;

    public ErrorBlankView(Context context) {
        super(context);
        initView(context);
    }

    public ErrorBlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ErrorBlankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TextView getActionButton() {
        return actionButton;
    }

    /**
     * 初始化
     */
    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        inflateContentView(context);
    }

    /**
     * 填充内容View
     */
    private void inflateContentView(Context context) {
        // Inflated without a parent and then added with explicit params: full width, wrap height,
        // centred vertically.
        contentView = LayoutInflater.from(context).inflate(R.layout.commonui_layout_error_blank_view, null, false);
        iconView = contentView.findViewById(R.id.iv_icon);
        titleView = contentView.findViewById(R.id.tv_title);
        detailView = contentView.findViewById(R.id.tv_detail);
        actionButton = contentView.findViewById(R.id.btn_action);
        emptyGuideButton = contentView.findViewById(R.id.btn_empty_guide);
        // 内容垂直居中
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(contentView, params);
        // Must follow the findViewById calls, because the branches touch the button and title
        // fields.
        setBlankViewType(blankViewType);
    }

    /**
     * 设置空白页操作按钮类型
     *
     * @param type 类型
     */
    public void setBlankViewType(int type) {
        this.blankViewType = type;
        switch (blankViewType) {
            // Only the action button is hidden here; the guide button keeps whatever visibility it
            // had.
            case TYPE_NO_ACTION_BTN:
                actionButton.setVisibility(View.GONE);
                break;
            case TYPE_ACTION_BTN_REFRESH:
                actionButton.setText(R.string.commonui_refresh);
                actionButton.setVisibility(View.VISIBLE);
                emptyGuideButton.setVisibility(View.GONE);
                break;
            // Besides hiding both buttons, this branch replaces the title text.
            case TYPE_ACTION_BTN_NETWORK:
                actionButton.setVisibility(View.GONE);
                titleView.setText(R.string.commonui_no_network_toast);
                emptyGuideButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 获取空白页面类型
     */
    public int getBlankViewType() {
        return blankViewType;
    }

    /**
     * 设置无网状态
     */
    public final void showNoNetworkState() {
        setBlankViewType(TYPE_ACTION_BTN_NETWORK);
        // Passing 0 for the detail hides the detail line. The title is set again to the same text,
        // and the network icon is shown.
        setBlankContent(R.drawable.commonui_blank_ic_network, R.string.commonui_no_network_toast, 0);
    }

    /**
     * 设置ErrorBlankview所展示的内容
     *
     * @param iconId   图标资源id
     * @param titleId  标题文字资源id
     * @param detailId 详细文字资源id
     */
    public final void setBlankContent(int iconId, int titleId, int detailId) {
        if (iconId == 0) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageResource(iconId);
            iconView.setVisibility(View.VISIBLE);
        }

        // The title is set unconditionally, unlike the icon and detail where 0 means hide, so
        // titleId must name a real string resource.
        titleView.setText(titleId);

        if (detailId == 0) {
            detailView.setVisibility(View.GONE);
        } else {
            detailView.setText(detailId);
            detailView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置动作按钮事件监听器
     *
     * @param listener 事件监听器
     */
    public void setActionButtonListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    /**
     * 设置动作按钮可见性
     */
    public void setActionButtonVisibility(int visibility) {
        actionButton.setVisibility(visibility);
    }

    /**
     * 设置内容区域的偏移
     */
    public void setContentLayoutParams(int offset) {
        LayoutParams oriParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        LayoutParams params;
        // If the content already has params, they are changed in place, and requestLayout makes
        // the change take effect. Otherwise fresh params are built, and setLayoutParams triggers
        // the layout. Either way, the content is pinned to the top with offset pixels of top
        // margin.
        if (oriParams == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = offset;
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            contentView.setLayoutParams(params);
        } else {
            oriParams.topMargin = offset;
            oriParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            requestLayout();
        }
    }
}
