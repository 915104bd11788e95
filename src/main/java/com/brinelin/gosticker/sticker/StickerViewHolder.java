/*
 * Holds the preview image view of one sticker grid cell, looked up once so binding need not search
 * the layout again.
 */
package com.brinelin.gosticker.sticker;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.whatsapp.sticker.keyboard.R;

public final class StickerViewHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView preview;    // Sticker preview image

    StickerViewHolder(View view) {
        super(view);
        preview = view.findViewById(R.id.sticker_preview);
    }
}
