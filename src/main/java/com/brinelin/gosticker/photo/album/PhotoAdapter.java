/*
 * Backs the photo-picking grid. It holds the photos to show and the ones picked, binds each to a
 * PhotoViewHolder, and toggles a pick when a holder reports a click. A toggle adds or removes the
 * photo, tells itemSelectListener, and then rebinds every row, because the 30-photo limit changes
 * how unpicked rows are drawn and whether they react to clicks.
 */
package com.brinelin.gosticker.photo.album;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.brinelin.gosticker.main.detail.ImageLoader;
import com.brinelin.gosticker.model.sticker.StickerImage;

import java.util.ArrayList;

public final class PhotoAdapter extends RecyclerView.Adapter {
    PhotoViewHolder.OnItemSelectListener itemSelectListener;
    ArrayList<StickerImage> photos = new ArrayList<>();
    ArrayList<StickerImage> selectedPhotos = new ArrayList<>();

    @Override
    public final long getItemId(int position) {
        // The row id is the photo's index field, which the activity relies on once it turns on
        // stable ids.
        return this.photos.get(position).index;
    }

    @Override
    public final int getItemCount() {
        return photos.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PhotoViewHolder viewHolder = PhotoViewHolder.create(parent);
        viewHolder.listener = photo -> toggleSelect(photo);
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
        StickerImage photo = photos.get(position);
        boolean selected = isSelected(photos.get(position));
        // The limit flag is recomputed on each bind. For example, with 30 picked every row gets
        // true, and the holder then ignores clicks on rows that are not already picked.
        viewHolder.limitReached = selectedPhotos.size() >= 30;
        viewHolder.selected = selected;
        viewHolder.photo = photo;
        // Clears any pending Glide request on the recycled view before loading the new path, so an
        // earlier photo's load does not land in this row.
        Glide.clear(viewHolder.photoImage);
        ImageLoader.load(viewHolder.photoImage, photo.path);
        if (selected) {
            viewHolder.selectImage.setSelected(true);
        } else {
            viewHolder.selectImage.setSelected(false);
            // Dim unselected photos once the selection limit is reached.
            if (viewHolder.limitReached) {
                viewHolder.photoImage.setAlpha(0.1F);
                return;
            }
        }
        // Picked rows and unpicked rows under the limit reach this line; the reset matters because
        // a recycled view may still carry the 0.1 dim.
        viewHolder.photoImage.setAlpha(1.0F);
    }

    private boolean isSelected(StickerImage photo) {
        // List.contains matches by StickerImage.equals, so objects returned to the activity count
        // as picked only if they are equal under it.
        return selectedPhotos.contains(photo);
    }

    private void toggleSelect(StickerImage photo) {
        if (!isSelected(photo)) {
            selectedPhotos.add(photo);
        } else {
            selectedPhotos.remove(photo);
        }
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelect(photo);
        }
        // Rebinds all rows rather than one, since crossing the 30 limit changes the dim and the
        // click rule of every unpicked row.
        notifyDataSetChanged();
    }
}
