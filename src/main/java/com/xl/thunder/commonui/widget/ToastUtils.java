/*
 * Shows short toasts through one shared Toast, whose view is reinflated for each message and
 * placed near the bottom of the screen. A call with an Activity context goes through only when
 * ActivityUtils.isInvalid reports false; other contexts always pass. Two throttles stack:
 * ToastHolder drops a repeat of the last message within 2 seconds, and showNoNetworkToast shows at
 * most once per 10 seconds. All of this state is static and shared by every caller.
 */
package com.xl.thunder.commonui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.util.ActivityUtils;
import com.xl.thunder.common.util.DimenUtils;

public final class ToastUtils {
    /**
     * 记录无网状态的提示信息，用来控制高频调用时的频率
     */
    private static final ToastState networkToastState = new ToastState();

    public static void showToast(Context context, int resId) {
        showToastSafely(context, context.getResources().getString(resId));
    }

    public static void showToast(Context context, String message) {
        showToastSafely(context, message);
    }

    /**
     * 确保页面处于显示状态后再显示
     */
    private static void showToastSafely(Context context, String message) {
        if (!(context instanceof Activity) || !ActivityUtils.isInvalid(context)) {
            ToastHolder.show(context, message);
        }
    }

    /**
     * 显示无网状态提示信息
     */
    public static void showNoNetworkToast(Context context) {
        ToastState state = networkToastState;
        // Example: after a toast at t=0, a call at t=8000 returns early and a call at t=10001 goes
        // through. The state is updated even when the toast itself is dropped further down, so a
        // dropped message still starts a new 10 second window.
        if (state.shown && (System.currentTimeMillis() - state.lastShownTime) <= 10 * 1000L) {
            return;
        }

        showToastSafely(context, context.getResources()
                .getString(R.string.commonui_no_network_toast));
        state.shown = true;
        state.lastShownTime = System.currentTimeMillis();
    }

    /**
     * 取消当前Toast显示
     */
    public static void cancelToast() {
        ToastHolder.cancel();
    }

    static final class ToastHolder {
        private static Toast toast = null;
        private static long lastShowTime = 0L;
        private static String lastMessage = "";

        static void show(Context context, String message) {
            if (context == null) {
                return;
            }
            long showTime = System.currentTimeMillis();
            // 当出现同一条消息频繁显示的情况，只显示一次，避免干扰
            if (message != null && (!message.equals(lastMessage) || showTime < lastShowTime || (showTime - lastShowTime) > 2 * 1000L)) {
                lastMessage = message;
                lastShowTime = showTime;

                if (toast == null) {
                    // Created once with the application context and then reused, so cancel hides
                    // whichever message was shown last.
                    toast = new Toast(context.getApplicationContext());
                }

                Context appCxt = context.getApplicationContext();
                View view = LayoutInflater.from(appCxt).inflate(R.layout.commonui_toast_view, null);
                TextView text = view.findViewById(R.id.xl_toast_txt);
                text.setText(message);
                toast.setView(view);

                // 修改显示的位置为底部上方
                int toastBottomMargin = -DimenUtils.dpToPx(context, 65.0F);
                int gravity = Gravity.BOTTOM;
                // The negations and the doubling cancel out. If dpToPx gives P for 65dp, the y
                // offset passed to setGravity is -(-2P)/2 = P above the bottom.
                int gravityBottomMargin = toastBottomMargin * 2;
                int navigationBarHeight = 0;

                int hasNavigationBarResourceId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
                boolean hasNavigationBar = false;
                if (hasNavigationBarResourceId != 0) {
                    hasNavigationBar = context.getResources().getBoolean(hasNavigationBarResourceId);
                }
                if (hasNavigationBar) {
                    int navigationBarHeightResourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                    navigationBarHeight = context.getResources().getDimensionPixelSize(navigationBarHeightResourceId);
                }
                int screenOrientation = context.getResources().getConfiguration().orientation;

                toast.setGravity(gravity, 0, -gravityBottomMargin / 2);
                toast.setDuration(Toast.LENGTH_SHORT);
                // Any exception thrown by show is swallowed and does not reach the caller.
                try {
                    toast.show();
                } catch (Exception e) {
                    // 忽略显示异常
                }
            }
        }

        /**
         * 消息关闭
         */
        static void cancel() {
            if (toast != null) {
                toast.cancel();
            }
        }
    }


    /**
     * Toast网络状态信息
     */
    static final class ToastState {
        boolean shown = false;
        long lastShownTime = 0L;
    }
}
