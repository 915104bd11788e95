package com.xl.thunder.common.util;

import android.app.Activity;
import android.content.Context;

public final class ActivityUtils {
    private ActivityUtils() {}

    /** True for null, and for an activity that is finishing or destroyed. */
    public static boolean isInvalid(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }
}
