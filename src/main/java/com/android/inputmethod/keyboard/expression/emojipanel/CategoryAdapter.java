/*
 * Binds the emoji category strip, drawing one tinted icon per loaded category and showing the icon
 * at selectedIndex in its selected state. The owning panel assigns categories and calls
 * setSelectedIndex whenever the pager page changes. Taps on an icon go back through the listener
 * with the position recorded at bind time, and the panel then moves the pager.
 */
package com.android.inputmethod.keyboard.expression.emojipanel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.customtheme.ThemeManager;
import com.android.inputmethod.customtheme.model.IconFilterColorSet;
import com.android.inputmethod.keyboard.expression.emoji.EmojiCodeList;
import com.android.inputmethod.latin.R;
import com.brinelin.gosticker.xlui.widget.RatioImageView;

import java.util.ArrayList;

public final class CategoryAdapter extends RecyclerView.Adapter {
    /**
     * Assigned directly by the owning panel once loading finishes; null until then, which
     * getItemCount reports as zero items.
     */
    ArrayList<EmojiCodeList> categories;
    private int selectedIndex = 0;
    private Context context;
    private EmojiPanelView.EmojiPanelListener listener;
    private IconFilterColorSet themeColors;

    public CategoryAdapter(Context context, EmojiPanelView.EmojiPanelListener listener) {
        this.context = context;
        this.listener = listener;
        this.themeColors = ThemeManager.getInstance().getIconFilterColorSet();
    }

    /**
     * Rebinds every row, so the previously selected icon loses its selected state at the same time
     * as the new one gains it.
     */
    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        if (this.categories != null) {
            return this.categories.size();
        }
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(this.context).inflate(R.layout.layout_expression_emoji_category_item, parent, false), listener, themeColors);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder vh = (CategoryViewHolder) holder;
        EmojiCodeList emojiCodeList = this.categories.get(position);
        boolean same = this.selectedIndex == position;
        // Stored on the holder so that a later click reports the row this holder currently shows,
        // since holders are reused for other positions.
        vh.position = position;
        vh.imageView.setImageResource(emojiCodeList.category);
        vh.imageView.setSelected(same);
    }

    final static class CategoryViewHolder extends RecyclerView.ViewHolder {
        RatioImageView imageView;
        int position;

        public CategoryViewHolder(View itemView,
                                  final EmojiPanelView.EmojiPanelListener listener,
                                  final IconFilterColorSet iconFilterColorSet) {
            super(itemView);
            imageView = itemView.findViewById(R.id.category_img);
            imageView.setRatio(1f);
            imageView.setWidthFollowsHeight(true);
            // A color of 0 is taken as no theme tint, and the icon keeps its own colors.
            if (iconFilterColorSet != null && iconFilterColorSet.iconFilterColor != 0) {
                imageView.setColorFilter(iconFilterColorSet.iconFilterColor);
            }
            itemView.setOnClickListener(view -> notifyItemClicked(listener, view));
        }

        private void notifyItemClicked(EmojiPanelView.EmojiPanelListener listener, View itemView) {
            // With a null listener, taps do nothing.
            if (listener != null) {
                listener.onCategorySelected(position);
            }
        }
    }
}
