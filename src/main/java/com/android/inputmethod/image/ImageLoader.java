/*
 * Points a Fresco drawee at an image URL and shows a placeholder until the image arrives.
 */
package com.android.inputmethod.image;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.android.inputmethod.widget.RatioSimpleDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Loads a panel's image through Fresco, which keeps the fetched bytes in its disk cache under the
 * image's address.
 */
public final class ImageLoader {
    private ImageLoader() {}

    public static void load(RatioSimpleDraweeView view, String url, Drawable placeholder) {
        view.getHierarchy().setPlaceholderImage(placeholder);
        // Passing the current controller lets Fresco reuse it for the new request. Auto-play
        // starts animated images such as GIFs once they load.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setAutoPlayAnimations(true)
                .setOldController(view.getController())
                .build());
    }
}
