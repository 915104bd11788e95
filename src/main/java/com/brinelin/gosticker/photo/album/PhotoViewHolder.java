/*
 * One grid cell. It inflates the item layout, keeps the photo and the flags the adapter sets at
 * bind time, and forwards clicks to the adapter's listener. The holder decides whether a click
 * counts, so the adapter only receives toggles that respect the 30-photo limit.
 */
package com.brinelin.gosticker.photo.album;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinelin.gosticker.model.sticker.StickerImage;
import com.brinelin.gosticker.xlui.widget.RatioImageView;
import com.whatsapp.sticker.keyboard.R;

public final class PhotoViewHolder extends RecyclerView.ViewHolder {
    StickerImage photo;
    OnItemSelectListener listener;
    boolean limitReached;
    boolean selected;
    RatioImageView photoImage;
    ImageView selectImage;

    private PhotoViewHolder(View itemView) {
        super(itemView);
        photoImage = itemView.findViewById(R.id.photo_img);
        selectImage = itemView.findViewById(R.id.select_img);
        photoImage.setRatio(1.0f);
        itemView.setOnClickListener(view -> onItemClick(view));
    }

    private void onItemClick(View view) {
        // Unselected items cannot be picked once the limit is reached.
        if (!limitReached || selected) {
            if (listener != null) {
                listener.onItemSelect(photo);
            }
        }
    }

    public static PhotoViewHolder create(ViewGroup parent) {
        // Inflates against the parent for layout params with attachToRoot false, since
        // RecyclerView attaches the view itself.
        return new PhotoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_photo_select_item, parent, false));
    }

    public interface OnItemSelectListener {
        void onItemSelect(StickerImage photo);
    }
}
