/*
 * A translucent activity that adds a bottom overlay with the guest animation through the
 * WindowManager. SetupWizardActivity launches it by calling start while the input-method settings
 * screen is up. It goes away after 4 seconds, or on a tap or Back. Each of these removes the
 * overlay, stops the animation and finishes the activity. onDestroy cancels the pending timeout
 * and removes the overlay if it is still attached.
 */
package com.brinelin.gosticker.main.setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;
import com.whatsapp.sticker.keyboard.R;

public class TranslucentSettingsActivity extends FragmentActivity {

    private View dialogView;
    /**
     * Package-private so DialogAnimatorListener can read it and remove itself.
     */
    LottieAnimationView lottieView;

    private WindowManager windowManager;

    private Handler handler = new Handler(Looper.getMainLooper());

    public static void start(Context context) {
        Intent intent = new Intent(context, TranslucentSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop on, the window draws its own status-bar background in transparent; on
        // KitKat only the translucent-status flag is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (dialogView != null) {
            removeDialogView();
        }
        // Inflated without a parent because it is added to the WindowManager directly, not to the
        // activity's content view.
        dialogView = LayoutInflater.from(this).inflate(R.layout.layout_translucent_settingup_dialog, null);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ((int) getResources().getDimension(R.dimen.ime_setting_open_tip_height));
        params.gravity = Gravity.BOTTOM;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable, so keys, including Back, reach the activity window and onBackPressed can
        // dismiss.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        dialogView.setOnClickListener(this::onDialogClick);
        try {
            windowManager.addView(dialogView, params);

            // This overlay plays the guest animation; SettingsTipDialog uses the click animation
            // from the same layout.
            lottieView = dialogView.findViewById(R.id.guest_lottie_view);
            if (lottieView != null) {
                lottieView.setVisibility(View.VISIBLE);
                lottieView.playAnimation();
                lottieView.addAnimatorListener(new DialogAnimatorListener(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The timeout is posted even if addView failed, so the activity still finishes after 4
        // seconds.
        handler.postDelayed(this::dismissFromTimeout, 4000);
    }

    private void dismissFromTimeout() {
        dismiss();
    }

    /**
     * The overlay is removed first, then the animation is stopped, then finish runs; onDestroy
     * then finds dialogView cleared.
     */
    private void dismiss() {
        if (dialogView != null && windowManager != null) {
            removeDialogView();
        }
        if (lottieView != null) {
            lottieView.setVisibility(View.GONE);
            lottieView.cancelAnimation();
        }
        finish();
    }

    private void removeDialogView() {
        try {
            // dialogView is cleared only if removal succeeds; a failure is silently ignored.
            windowManager.removeView(dialogView);
            dialogView = null;
        } catch (Exception ignore) {
        }
    }

    private void onDialogClick(View v) {
        dismiss();
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void onDestroy() {
        // Drops the pending timeout so dismiss cannot run after destruction.
        handler.removeCallbacksAndMessages(null);
        // Covers destruction that does not pass through dismiss, where the overlay is still
        // attached.
        if (dialogView != null && windowManager != null) {
            removeDialogView();
        }
        super.onDestroy();
    }
}
