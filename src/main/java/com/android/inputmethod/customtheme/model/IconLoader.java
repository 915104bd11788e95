/*
 * Opens a theme image from the app's assets and decodes it into a Drawable.
 */
package com.android.inputmethod.customtheme.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public final class IconLoader {
    private IconLoader() {}

    /** The image fileName of a theme's asset folder, or null when it is missing. */
    public static Drawable load(Context context, String fileName, String folder, String type) {
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        // The asset path is folder and fileName joined by a slash, so folder blue and key.png open
        // blue/key.png. Try-with-resources closes the stream, and a missing file's IOException
        // gives null.
        try (InputStream in = context.getAssets().open(folder + "/" + fileName)) {
            return Drawable.createFromResourceStream(context.getResources(), null, in, fileName);
        } catch (IOException e) {
            return null;
        }
    }
}
