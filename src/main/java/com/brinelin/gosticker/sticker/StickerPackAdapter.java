/*
 * Renders one row per sticker pack, showing publisher, formatted total size, title, up to
 * spanCount preview images and an add button whose look depends on whether the pack is featured.
 * Tapping the row opens the details screen with the pack as an extra. Tapping the add button of a
 * non-featured pack hands the pack to the OnAddButtonListener given at construction. Rows are
 * recycled, so binding resets every view it touches.
 */
package com.brinelin.gosticker.sticker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlalor.provider.StickerPack;
import com.evlalor.provider.StickerUriHelper;
import com.whatsapp.sticker.keyboard.R;

import java.util.List;

/**
 * 向用户呈现列表的列表 {@link StickerPack} 。
 */
public final class StickerPackAdapter extends RecyclerView.Adapter {

    /**
     * The adapter keeps the caller's list itself and reads it on each bind and count, so changes
     * to it appear once the caller notifies the adapter.
     */
    List<StickerPack> packs;
    private final OnAddButtonListener listener;

    /**
     * Number of preview slots per row; while it is 0 no previews are drawn and the gap math is
     * skipped.
     */
    int spanCount;

    public interface OnAddButtonListener {

        void onAddButtonClicked(StickerPack pack);
    }

    StickerPackAdapter(List<StickerPack> packs, OnAddButtonListener onAddButtonListener) {
        this.packs = packs;
        listener = onAddButtonListener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup holder, int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(holder.getContext());
        View _holderBinding = layoutInflater.inflate(
                R.layout.sticker_packs_list_item, holder, false);
        return new StickerPackViewHolder(_holderBinding);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerPackViewHolder viewHolder = (StickerPackViewHolder) holder;
        final StickerPack pack = packs.get(position);
        final Context context = viewHolder.publisherView.getContext();
        viewHolder.publisherView.setText(pack.publisher);
        viewHolder.fileSizeView.setText(Formatter.formatShortFileSize(context, pack.fileTotalSize));
        viewHolder.titleView.setText(pack.name);
        viewHolder.root.setOnClickListener(v -> openPackDetails(pack, v));

        // Cleared first because a recycled holder still holds the previous pack's preview images.
        viewHolder.previewContainer.removeAllViews();
        // e.g. spanCount 4 with a 2-sticker pack draws 2 images, but the gap below is still
        // computed for 4 slots, so the images line up with fuller rows.
        final int stickerSize = Math.min(spanCount, pack.stickers.size());
        for (int index = 0; index < stickerSize; index++) {
            SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(context)
                    .inflate(R.layout.sticker_pack_list_item_image, viewHolder.previewContainer, false);
            imageView.setImageURI(StickerUriHelper.getStickerUri(pack.identifier, pack.stickers.get(index).imageFile));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            final int imageSize = viewHolder.previewContainer.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
            int imageCount = spanCount;
            // Spreads spare width evenly between spanCount images, e.g. width 400, spanCount 4,
            // size 80, no margins: (400 - 320) / 3 = 26 px added to the right margin.
            // A single image per row has no gap to spread.
            int imageGap = spanCount < 2 ? 0 : (viewHolder.previewContainer.getMeasuredWidth() - (imageCount * imageSize)) / (spanCount - 1) - layoutParams.leftMargin - layoutParams.rightMargin;
            // The last image gets no extra margin, and a gap of 0 or less, as when the container
            // is narrower than the images or not yet measured (width 0), leaves the margins
            // unchanged.
            if (index != stickerSize - 1 && imageGap > 0) {
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin + imageGap, layoutParams.bottomMargin);
                imageView.setLayoutParams(layoutParams);
            }
            viewHolder.previewContainer.addView(imageView);
        }

        ImageView addButton = viewHolder.addButton;
        // Each branch sets image, click handling and background, since a recycled button may still
        // carry the other branch's settings.
        if (pack.isFeatured) {
            addButton.setImageResource(R.drawable.sticker_3rdparty_added);
            addButton.setClickable(false);
            addButton.setOnClickListener(null);
            // setBackground exists from API 16; older releases use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                addButton.setBackground(null);
            } else {
                addButton.setBackgroundDrawable(null);
            }
        } else {
            addButton.setImageResource(R.drawable.sticker_3rdparty_add);
            addButton.setOnClickListener(v -> onAddClicked(pack, v));

            // Restores the theme's selectable background that a featured row may have removed from
            // this recycled button.
            TypedValue typedValue = new TypedValue();
            Context _context = addButton.getContext();
            _context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            addButton.setBackgroundResource(typedValue.resourceId);
        }
    }

    /**
     * Static, so the click lambda captures only the pack and the clicked view; the details
     * activity receives the pack and a flag asking it to show the up button.
     */
    private static void openPackDetails(StickerPack pack, View view) {
        Intent intent = new Intent(view.getContext(), StickerPackDetailsActivity.class);
        intent.putExtra("show_up_button", true);
        intent.putExtra("sticker_pack", pack);
        view.getContext().startActivity(intent);
    }

    private void onAddClicked(StickerPack pack, View view) {
        listener.onAddButtonClicked(pack);
    }

    @Override
    public final int getItemCount() {
        return packs.size();
    }
}
