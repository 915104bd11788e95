/*
 * Turns one JSON image entry of a theme into a Drawable: either a decoded asset file or a flat
 * colour.
 */
package com.android.inputmethod.customtheme.model;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.xl.thunder.common.AppContext;

import org.json.JSONObject;

/**
 * A theme image: {"color": "#RRGGBB"} for a plain colour, or {"image": "file.png"} for a file of the
 * theme's asset folder. Null when the theme leaves it out.
 */
public final class ThemeImageLoader {
    private ThemeImageLoader() {}

    public static Drawable load(JSONObject json, String type, String folder) {
        if (json == null) {
            return null;
        }
        // optString returns an empty string for a missing key, so an entry with both keys uses the
        // image and ignores the colour.
        String image = json.optString("image");
        if (!image.isEmpty()) {
            // Uses the application context that StickerApplication stores at start-up.
            return IconLoader.load(AppContext.Holder.instance.app, image, folder, type);
        }
        int color = ColorParser.parse(json.optString("color"));
        // A missing or unparsable colour parses to 0, which gives null rather than a transparent
        // drawable.
        return color == 0 ? null : new ColorDrawable(color);
    }
}
