/*
 * Shows a full-width overlay at the bottom of the screen through the WindowManager, with the
 * select-keyboard title and the click animation. It is removed after 4 seconds by a main-thread
 * timer, on a tap, or by an outside call to dismiss. show fills dialogView and lottieView, and
 * dismiss clears them. A new show first removes any overlay still up and restarts the timer.
 */
package com.brinelin.gosticker.main.setup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.whatsapp.sticker.keyboard.R;

public final class SettingsTipDialog {

    private View dialogView;
    /**
     * Package-private so SettingsTipAnimatorListener can read it and remove itself from the view.
     */
    LottieAnimationView lottieView;

    private WindowManager windowManager;

    /**
     * Bound to the main looper so the timed dismiss runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so removeCallbacks can cancel a timeout that is still pending.
     */
    private Runnable dismissRunnable = this::dismissFromRunnable;

    public SettingsTipDialog(Activity activity) {
        // If no window service is returned, show does nothing.
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    private void dismissFromRunnable() {
        dismiss();
    }

    public final void show(Activity activity) {
        if (windowManager == null) {
            return;
        }

        // Removes an overlay left from an earlier show, so the WindowManager never holds two of
        // them.
        if (dialogView != null) {
            dismiss();
        }

        // Restarts the timeout: a second show 3 seconds after the first gets a full 4000 ms and is
        // not cut short by the older timer.
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, 4000);

        dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_translucent_settingup_dialog, null);
        View view = dialogView;
        // The layout must contain a view with this id, or setText throws.
        TextView titleTv = view.findViewById(R.id.title);
        titleTv.setText(R.string.select_keybord);

        // The shared layout holds two animations; this tip hides the guest one and plays the click
        // one.
        view.findViewById(R.id.guest_lottie_view).setVisibility(View.GONE);
        lottieView = view.findViewById(R.id.click_lottie_view);
        lottieView.setVisibility(View.VISIBLE);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The dimension is a float in pixels, and the cast drops the fraction, e.g. 120.6 becomes
        // 120.
        params.height = ((int) activity.getResources().getDimension(R.dimen.ime_setting_open_tip_height));
        params.gravity = Gravity.BOTTOM;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable, so key input goes to the window behind the overlay.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        dialogView.setOnClickListener(this::onDialogClick);
        // An addView failure is printed and not rethrown; the animation is then not started.
        try {
            windowManager.addView(dialogView, params);

            if (lottieView != null) {
                lottieView.setVisibility(View.VISIBLE);
                lottieView.playAnimation();
                // The listener is added right after playback starts and removes itself when the
                // run ends or is cancelled.
                lottieView.addAnimatorListener(new SettingsTipAnimatorListener(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDialogClick(View v) {
        dismiss();
    }

    public final void dismiss() {
        if (dialogView != null && windowManager != null) {
            try {
                // dialogView is cleared only once removeView succeeds, so a failed removal leaves
                // the field set.
                windowManager.removeView(dialogView);
                dialogView = null;
                removeLottieView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The cancel callback of SettingsTipAnimatorListener reads lottieView, so the field is cleared
     * only after cancelAnimation.
     */
    private void removeLottieView() {
        if (lottieView != null) {
            lottieView.setVisibility(View.GONE);
            lottieView.cancelAnimation();
            lottieView = null;
        }
    }
}
