package com.brinelin.gosticker.sticker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.whatsapp.sticker.keyboard.R;

/**
 * 贴纸包列表项的 ViewHolder
 */
public final class StickerPackViewHolder extends RecyclerView.ViewHolder {

    /** Group root view */
    View root;
    /** Sticker pack title */
    TextView titleView;
    /** Sticker pack publisher */
    TextView publisherView;
    /** Sticker pack file size */
    TextView fileSizeView;
    /** Sticker pack add button */
    ImageView addButton;
    /** Sticker pack preview image list */
    LinearLayout previewContainer;

    /**
     * Child views are looked up once here so binding does not repeat findViewById; an id missing
     * from the layout leaves its field null.
     */
    StickerPackViewHolder(View itemView) {
        super(itemView);
        root = itemView;
        titleView = itemView.findViewById(R.id.sticker_pack_title);
        publisherView = itemView.findViewById(R.id.sticker_pack_publisher);
        fileSizeView = itemView.findViewById(R.id.sticker_pack_filesize);
        addButton = itemView.findViewById(R.id.add_button_on_list);
        previewContainer = itemView.findViewById(R.id.sticker_packs_list_item_image_list);
    }
}
