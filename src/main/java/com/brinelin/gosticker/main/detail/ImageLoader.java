/*
 * Wraps Glide to load images into ImageViews as bitmaps with result caching and no animation. load
 * and loadUri show a default poster while loading and on error or null input. loadWithTag skips a
 * reload when the view already shows the same path, tracking that through a view tag that clear
 * resets.
 */
package com.brinelin.gosticker.main.detail;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.whatsapp.sticker.keyboard.R;

public final class ImageLoader {
    /**
     * The same poster drawable serves as placeholder, error image and fallback, so a null path
     * simply shows the poster.
     */
    public static void load(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext())
                .load(imagePath)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate()
                .placeholder(R.drawable.poster_default)
                .error(R.drawable.poster_default)
                .fallback(R.drawable.poster_default)
                .into(imageView);
    }

    public static void loadUri(ImageView imageView, Uri uri) {
        // Any exception thrown while building or starting the request is swallowed, leaving the
        // view unchanged.
        try {
            Glide.with(imageView.getContext())
                    .load(uri)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .dontAnimate()
                    .placeholder(R.drawable.poster_default)
                    .error(R.drawable.poster_default)
                    .fallback(R.drawable.poster_default)
                    .into(imageView);
        } catch (Exception ignored){
        }
    }

    public static void loadWithTag(ImageView imageView, final String imagePath) {
        // skip when this view already shows the same image
        final Object tag = imageView.getTag(R.id.my_image_load_tag);
        // The tag is set only after a load succeeds, so a repeat call while the same path is still
        // loading or after it failed does not return early.
        if (tag != null
                && tag.equals(imagePath)) {
            return;
        }

        // Cancels any earlier request on this view and resets the tag before starting the new one.
        ImageLoader.clear(imageView);

        Glide.with(imageView.getContext())
                .load(imagePath)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate()
                .error(R.drawable.poster_default)
                .fallback(R.drawable.poster_default)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected final void setResource(Bitmap resource) {
                        ((ImageView) view).setImageBitmap(resource);
                    }

                    @Override
                    public final void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        // The tag is written only once the bitmap is shown; on failure it stays
                        // null, so the next call with the same path retries.
                        super.onResourceReady(resource, transition);
                        ((ImageView) view).setTag(R.id.my_image_load_tag, imagePath);
                    }
                });
    }

    public static void clear(ImageView imageView){
        // Cancels Glide's pending request for this view; the tag reset then forces the next
        // loadWithTag call to reload.
        Glide.clear(imageView);
        imageView.setTag(R.id.my_image_load_tag, null);
    }
}
