/*
 * Drives a horizontal RecyclerView of square thumbnails in which item 0 is an add button and item
 * n shows photos[n-1]. The host sets photos, listener and selectedIndex directly. selectedIndex
 * uses photo indices, so the add item's index is -1 and it never shows the selection mark. A tap
 * stores the holder's photo index as selected, reports it to the listener and redraws all items.
 */
package com.brinelin.gosticker.photo.preview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinelin.gosticker.main.detail.ImageLoader;
import com.brinelin.gosticker.model.sticker.StickerImage;
import com.brinelin.gosticker.xlui.widget.RatioImageView;
import com.whatsapp.sticker.keyboard.R;

import java.util.ArrayList;

public final class ThumbnailStrip {
    ThumbnailAdapter adapter;
    RecyclerView recyclerView;
    OnThumbnailClickListener listener;
    ArrayList<StickerImage> photos;
    /**
     * Photo index of the marked thumbnail; 0 marks the first photo.
     */
    int selectedIndex = 0;

    public ThumbnailStrip(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        adapter = new ThumbnailAdapter();
        // The ids are the adapter positions themselves, as getItemId returns them.
        adapter.setHasStableIds(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.recyclerView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(adapter);
    }

    public interface OnThumbnailClickListener {
        void onItemClick(int position);
    }

    final class ThumbnailAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            // The first item is the "add" button, so photo indices are shifted by one.
            thumbnailHolder.position = position - 1;
            if (position == 0) {
                ImageLoader.clear(thumbnailHolder.thumbnailImg);
                thumbnailHolder.thumbnailImg.setImageResource(R.drawable.sticker_photo_add);
                thumbnailHolder.selectImg.setVisibility(View.GONE);
            } else {
                ImageLoader.loadWithTag(thumbnailHolder.thumbnailImg, photos.get(thumbnailHolder.position).getDisplayUri());
                // Only the thumbnail whose photo index matches selectedIndex shows the mark.
                thumbnailHolder.selectImg.setVisibility(selectedIndex == thumbnailHolder.position ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // One extra item for the add button; with photos null, only the add item is shown.
            return photos != null ? photos.size() + 1 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThumbnailHolder(parent);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    final class ThumbnailHolder extends RecyclerView.ViewHolder {
        RatioImageView thumbnailImg;
        ImageView selectImg;
        int position;

        public ThumbnailHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_picture_show_thumbnail_item, parent, false));
            thumbnailImg = itemView.findViewById(R.id.thumbnail_img);
            selectImg = itemView.findViewById(R.id.select_img);
            // A 1:1 ratio with width following height gives a square whose size comes from the row
            // height.
            thumbnailImg.setRatio(1.0f);
            thumbnailImg.setWidthFollowsHeight(true);

            thumbnailImg.setOnClickListener(this::onThumbnailClicked);
        }

        private void onThumbnailClicked(View view) {
            if (listener != null) {
                // Updated only when a listener is set. position is the photo index from the last
                // bind, -1 for the add item.
                selectedIndex = position;

                listener.onItemClick(position);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
