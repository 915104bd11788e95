/*
 * Makes holders for the rows WrapperAdapter adds around its inner adapter: three footer states,
 * each inflated into the parent without attaching, and a header that wraps an existing view. As
 * BaseViewHolder instances they are never bound by WrapperAdapter, so each factory sets up the
 * whole view itself.
 */
package com.xl.thunder.commonui.view.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.whatsapp.sticker.keyboard.R;

public final class FooterViewHolder extends BaseViewHolder {

    private FooterViewHolder(View view) {
        super(view);
    }

    static FooterViewHolder createLoadMore(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_view_load_more, parent, false);
        return new FooterViewHolder(view);
    }

    static FooterViewHolder createLoadError(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_view_load_error, parent, false);
        return new FooterViewHolder(view);
    }

    /**
     * Reuses the load-error layout and replaces its tv_content text with the no-more-data string.
     */
    static FooterViewHolder createNoMoreData(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_view_load_error, parent, false);
        TextView noMoreDataTevTxt = view.findViewById(R.id.tv_content);
        noMoreDataTevTxt.setText(R.string.view_refresh_recycler_no_more_data);
        return new FooterViewHolder(view);
    }

    static FooterViewHolder wrap(View header) {
        return new FooterViewHolder(header);
    }
}
