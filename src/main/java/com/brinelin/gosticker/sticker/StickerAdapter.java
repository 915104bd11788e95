/*
 * Binds a pack's stickers to a grid of fixed-size preview cells: each cell is inflated once with a
 * square imageSize and uniform padding. On bind, its preview is loaded from a URI built from the
 * pack identifier and that sticker's image file name. The item count follows the pack's sticker
 * list, optionally capped.
 */
package com.brinelin.gosticker.sticker;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinelin.gosticker.main.detail.ImageLoader;
import com.evlalor.provider.StickerPack;
import com.evlalor.provider.StickerUriHelper;
import com.whatsapp.sticker.keyboard.R;

public final class StickerAdapter extends RecyclerView.Adapter {

    private final int imageSize;
    private int padding;
    private int maxCount;
    private final LayoutInflater inflater;
    private final int errorDrawableRes;
    private StickerPack pack;

    StickerAdapter(LayoutInflater inflater, int iconSize, int padding, StickerPack stickerPack) {
        this.imageSize = iconSize;
        this.padding = padding;
        this.maxCount = 0;
        this.inflater = inflater;
        this.errorDrawableRes = R.drawable.sticker_error;
        this.pack = stickerPack;
    }

    @Override
    public final int getItemCount() {
        int imageCount = pack.stickers.size();
        if (maxCount > 0) {
            return Math.min(imageCount, maxCount);
        }
        return imageCount;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sticker_image, parent, false);
        StickerViewHolder viewHolder = new StickerViewHolder(view);
        // Size and padding are set once here rather than on bind, since every cell shares them.
        ViewGroup.LayoutParams layoutParams = viewHolder.preview.getLayoutParams();
        layoutParams.height = imageSize;
        layoutParams.width = imageSize;
        viewHolder.preview.setLayoutParams(layoutParams);
        viewHolder.preview.setPadding(padding, padding, padding, padding);
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position indexes pack.stickers directly, so it must stay below getItemCount(), which
        // never exceeds the list size.
        ImageLoader.loadUri(((StickerViewHolder) holder).preview, StickerUriHelper.getStickerUri(pack.identifier, pack.stickers.get(position).imageFile));
    }
}
