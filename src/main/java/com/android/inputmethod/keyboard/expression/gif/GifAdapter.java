/*
 * Lays out GIFs, from the network or from files saved on the device, with each cell sized to the
 * GIF's aspect ratio and a source label when one is known. Binding uses the remote url when
 * present and otherwise the saved local file. A coloured placeholder shows while the image loads.
 * updateItems either replaces or appends the rows, and a click hands the bound GifItem to the
 * panel listener.
 */
package com.android.inputmethod.keyboard.expression.gif;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.image.ImageLoader;
import com.android.inputmethod.latin.R;
import com.android.inputmethod.widget.RatioSimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public final class GifAdapter extends RecyclerView.Adapter {
    /**
     * Placeholder colours cycle by row position, so neighbouring cells get different colours.
     */
    private static final String[] PLACEHOLDER_COLORS = new String[]{"#2F4A6D", "#682E2E", "#545D2F", "#674B42", "#395858", "#584331", "#674054", "#51476C"};
    private Context context;
    ArrayList<GifItem> items = new ArrayList<>();
    private GifPanelView.GifPanelListener listener;

    static final class GifViewHolder extends RecyclerView.ViewHolder {
        GifItem item;
        RatioSimpleDraweeView imageView;
        TextView fromView;

        GifViewHolder(View view, GifPanelView.GifPanelListener gifPanelListener) {
            super(view);
            this.imageView = view.findViewById(R.id.image_view);
            this.fromView = view.findViewById(R.id.from_txt);
            view.setOnClickListener(clickedView -> onItemClick(gifPanelListener, clickedView));
        }

        private void onItemClick(GifPanelView.GifPanelListener listener, View view) {
            if (listener != null) {
                listener.onGifClick(item);
            }
        }

        /**
         * Example: with eight colours, position 10 uses index 10 % 8 = 2, the third colour.
         */
        static ColorDrawable placeholderColor(int position) {
            ColorDrawable colorDrawable = new ColorDrawable();
            colorDrawable.setColor(Color.parseColor(GifAdapter.PLACEHOLDER_COLORS[position % GifAdapter.PLACEHOLDER_COLORS.length]));
            return colorDrawable;
        }
    }

    public GifAdapter(Context context, GifPanelView.GifPanelListener gifPanelListener) {
        this.context = context;
        this.listener = gifPanelListener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        float ratio;
        GifViewHolder gifViewHolder = (GifViewHolder) holder;
        GifItem gifItem = this.items.get(position);
        gifViewHolder.item = gifItem;
        if (TextUtils.isEmpty(gifItem.url)) {
            RatioSimpleDraweeView ratioSimpleDraweeView = gifViewHolder.imageView;
            String localPath = gifItem.getLocalPath();
            ColorDrawable placeholderColor = GifViewHolder.placeholderColor(position);
            if (!TextUtils.isEmpty(localPath)) {
                ImageLoader.load(ratioSimpleDraweeView, "file://".concat(String.valueOf(localPath)), placeholderColor);
            }
        } else {
            RatioSimpleDraweeView ratioSimpleDraweeView = gifViewHolder.imageView;
            String url = gifItem.url;
            ColorDrawable placeholderColor = GifViewHolder.placeholderColor(position);
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.load(ratioSimpleDraweeView, url, placeholderColor);
            }
        }
        // Width/height ratio, kept between 0.1 and 5; 1 when the size is unknown
        if (gifItem.width <= 0 || gifItem.height <= 0) {
            ratio = 1.0f;
        } else {
            // Example: 480x270 gives about 1.78 and is kept. 1000x100 gives 10, which is clamped
            // to 5.
            ratio = (float) gifItem.width / gifItem.height;
            if (ratio > 5.0f) {
                ratio = 5.0f;
            } else if (ratio < 0.1f) {
                ratio = 0.1f;
            }
        }
        gifViewHolder.imageView.setRatio(ratio);
        // Visibility is set on every bind, both to show and to hide, so a recycled cell never
        // keeps the previous item's label.
        if (TextUtils.isEmpty(gifItem.source)) {
            gifViewHolder.fromView.setVisibility(View.GONE);
            return;
        }
        gifViewHolder.fromView.setText(gifItem.source);
        gifViewHolder.fromView.setVisibility(View.VISIBLE);
    }

    /**
     * A null list is ignored and the rows stay as they are. clear=true replaces the rows, as for a
     * new search; false appends, as for the next page.
     */
    public final void updateItems(List<GifItem> list, boolean clear) {
        if (list != null) {
            if (clear) {
                this.items.clear();
            }
            this.items.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new GifViewHolder(LayoutInflater.from(this.context).inflate(R.layout.layout_expression_gif_item_content, viewGroup, false), this.listener);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }
}
