/*
 * Feeds the sticker grid with the stickers of one pack, whose id is in packageId, and reports each
 * tap as onStickerClick with that pack id and sticker. StickerPanelView refills stickers, sets
 * packageId and then calls notifyDataSetChanged.
 */
package com.android.inputmethod.keyboard.expression.sticker;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinelin.gosticker.main.detail.ImageLoader;
import com.android.inputmethod.keyboard.expression.sticker.StickerPanelView.StickerPanelListener;
import com.android.inputmethod.latin.R;
import com.brinelin.gosticker.xlui.widget.RatioImageView;
import com.evlalor.provider.Sticker;
import com.evlalor.provider.StickerUriHelper;

import java.util.ArrayList;

public final class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder>
{
    ArrayList<Sticker> stickers = new ArrayList<>();
    String packageId;

    private Context context;
    private StickerPanelListener listener;

    public StickerAdapter(Context context, StickerPanelListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount()
    {
        if (stickers != null)
        {
            return stickers.size();
        }
        return 0;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.layout_sticker_view_item, parent, false);
        return new StickerViewHolder(itemView, listener);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position)
    {
        // The holder keeps the pack id and sticker of its current binding, so a click reports what
        // is shown. Rebinding a recycled holder overwrites both.
        holder.packageName = packageId;
        holder.sticker = stickers.get(position);
        RatioImageView imageView = holder.imageView;
        // The image address is built from the pack id and the sticker's file name, so packageId
        // must be set before any item is bound.
        Uri uri = StickerUriHelper.getStickerUri(packageId, holder.sticker.imageFile);
        ImageLoader.loadUri(imageView, uri);
    }

    static final class StickerViewHolder extends RecyclerView.ViewHolder
    {
        RatioImageView imageView;
        private Sticker sticker;
        private String packageName;
        private StickerPanelListener listener;

        StickerViewHolder(View itemView, StickerPanelListener listener)
        {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            // A ratio of 1 keeps each grid cell square.
            imageView.setRatio(1);
            this.listener = listener;
            imageView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view)
        {
            if (listener != null)
            {
                listener.onStickerClick(packageName, sticker);
            }
        }
    }

}
