package com.xl.thunder.common.util;

import android.content.Context;
import android.content.res.Resources;

public final class DimenUtils {
    private DimenUtils() {}

    public static int dpToPx(float dp) {
        return toPx(Resources.getSystem(), dp);
    }

    public static int dpToPx(Context context, float dp) {
        return toPx(context.getResources(), dp);
    }

    private static int toPx(Resources resources, float dp) {
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }
}
