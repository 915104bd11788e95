/*
 * Adapter for a grid of sticker preview thumbnails, one item per entry in the pack's sticker list,
 * with an optional cap on the count. Each item view is sized to a square of the given thumb size
 * with uniform padding. On bind, the error drawable is set first and then the sticker's URL is
 * loaded through ImageLoader.
 */
package com.brinelin.gosticker.main.detail;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinelin.gosticker.model.sticker.NetStickerPackageInfo;
import com.whatsapp.sticker.keyboard.R;

/**
 * Shows the sticker preview images of a pack.
 */
public final class StickerPreviewAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private final int thumbSize;
    private int padding;
    /**
     * 0 means no cap; the constructor sets it to 0 and nothing in this class changes it.
     */
    private int maxCount;
    private final int placeholderRes;
    private NetStickerPackageInfo pack;

    StickerPreviewAdapter(final LayoutInflater layoutInflater, final int imageSize, final int imagePadding, NetStickerPackageInfo pack) {
        this.thumbSize = imageSize;
        this.padding = imagePadding;
        this.maxCount = 0;
        this.inflater = layoutInflater;

        this.placeholderRes = R.drawable.sticker_error;
        this.pack = pack;
    }

    @Override
    public final int getItemCount() {
        // pack and its stickerItems list must be non-null.
        final int packCount = pack.stickerItems.size();

        // With a cap, e.g. 30 stickers and maxCount 12, the list shows 12; with maxCount 0 all 30
        // show.
        if (maxCount > 0) {
            return Math.min(packCount, maxCount);
        }
        return packCount;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final int layoutRes = R.layout.layout_sticker_detail_item;
        final View itemView = inflater.inflate(layoutRes, parent, false);
        final PreviewViewHolder holder = new PreviewViewHolder(itemView);
        final ViewGroup.LayoutParams layoutParams = holder.thumbView.getLayoutParams();
        // Forces a square thumb of the given size regardless of what the item layout declares.
        layoutParams.height = thumbSize;
        layoutParams.width = thumbSize;
        holder.thumbView.setLayoutParams(layoutParams);
        holder.thumbView.setPadding(padding, padding, padding, padding);

        return holder;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final PreviewViewHolder stickerPreviewHolder = (PreviewViewHolder) holder;
        // Resetting to the placeholder first keeps a recycled view from showing the previous
        // sticker while the new one loads.
        stickerPreviewHolder.thumbView.setImageResource(placeholderRes);
        ImageLoader.load(stickerPreviewHolder.thumbView, pack.stickerItems.get(position).url);
    }

    final class PreviewViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;

        PreviewViewHolder(final View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.sticker_preview_view);
        }
    }
}
