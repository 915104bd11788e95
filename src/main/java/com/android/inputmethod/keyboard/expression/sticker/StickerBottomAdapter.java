/*
 * Feeds the strip of sticker-pack tabs: each tab shows its pack's tray image, and the selected tab
 * gets a faint background in the theme icon colour. A tap stores its position in the static
 * selectedPosition and reports onTabSelected. StickerPanelView then redraws every tab so the
 * highlight moves to the tapped one.
 */
package com.android.inputmethod.keyboard.expression.sticker;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.customtheme.ThemeManager;
import com.android.inputmethod.customtheme.model.IconFilterColorSet;
import com.brinelin.gosticker.main.detail.ImageLoader;
import com.android.inputmethod.keyboard.expression.sticker.StickerPanelView.StickerPanelListener;
import com.android.inputmethod.latin.R;
import com.brinelin.gosticker.xlui.widget.RatioImageView;
import com.evlalor.provider.StickerPack;
import com.evlalor.provider.StickerUriHelper;

import java.util.ArrayList;

public final class StickerBottomAdapter extends RecyclerView.Adapter<StickerBottomAdapter.StickerBottomViewHolder>
{
    /**
     * StickerPanelView sets this to its own packages list. It is null until the first load, and
     * getItemCount returns 0 in that case.
     */
    ArrayList<StickerPack> stickers;

    private Context context;
    private StickerPanelListener listener;
    /**
     * Static, so the selected tab is one value shared by every instance of this adapter.
     */
    private static int selectedPosition = 0;

    public StickerBottomAdapter(Context context, StickerPanelListener listener)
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
    public StickerBottomViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.layout_sticker_bottom_view_item, parent, false);
        return new StickerBottomViewHolder(itemView, listener);
    }

    @Override
    public void onBindViewHolder(StickerBottomViewHolder holder, int position)
    {
        StickerPack sticker = stickers.get(position);
        // Stored so the click handler reports the position of the holder's current binding.
        holder.position = position;
        RatioImageView imageView = holder.imageView;
        Uri uri = StickerUriHelper.getStickerUri(sticker.identifier, sticker.trayImageFile);
        ImageLoader.loadUri(imageView, uri);

        if (selectedPosition == position)
        {
            if (holder.theme != null)
            {
                holder.imageView.setBackgroundColor(holder.theme.iconFilterColor);
                // An alpha of 50 out of 255 leaves about a fifth of the colour's opacity. Without
                // a theme colour set, the selected tab gets no highlight.
                holder.imageView.getBackground().setAlpha(50);
            }
        }
        else
        {
            // A transparent colour clears a highlight left by an earlier bind.
            holder.imageView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    static final class StickerBottomViewHolder extends RecyclerView.ViewHolder
    {
        RatioImageView imageView;
        IconFilterColorSet theme;
        int position;
        private StickerPanelListener listener;

        StickerBottomViewHolder(View itemView, StickerPanelListener listener)
        {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            imageView.setRatio(1);
            imageView.setWidthFollowsHeight(true);
            this.listener = listener;
            imageView.setOnClickListener(this::onItemClick);
            // Read once per holder, so each holder uses the theme colour in effect when it was
            // created.
            theme = ThemeManager.getInstance().getIconFilterColorSet();
        }

        private void onItemClick(View view)
        {
            if (listener != null)
            {
                // The selection changes only when a listener exists to be told about it.
                selectedPosition = position;
                listener.onTabSelected(position);
            }
        }
    }

}
