/*
 * Shows a loading indicator dialog with its own theme and layout, looking up the icon, message,
 * percent and progress views once in the constructor. create() is the only way to build one and
 * starts it with the progress bar showing.
 */
package com.xl.thunder.commonui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.whatsapp.sticker.keyboard.R;

public final class IndicatorDialog extends BaseDialog {
    protected ImageView icon = null;
    private TextView message = null;
    private TextView percent = null;
    private ProgressBar progressBar;

    private IndicatorDialog(Context context) {
        super(context, R.style.ThemeCommonUI_IndicatorDialog);
        setContentView(R.layout.commonui_alert_indicator_view);
        icon = findViewById(R.id.iv_icon);
        message = findViewById(R.id.tv_message);
        percent = findViewById(R.id.tv_percent);
        progressBar = findViewById(R.id.pb_loading);
    }

    public static IndicatorDialog create(Context context) {
        IndicatorDialog dialog = new IndicatorDialog(context);
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift.
        dialog.icon.setVisibility(View.INVISIBLE);
        dialog.progressBar.setVisibility(View.VISIBLE);
        return dialog;
    }

}
