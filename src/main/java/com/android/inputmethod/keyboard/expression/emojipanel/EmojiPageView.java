/*
 * Shows a list of emoji strings as an eight-column grid of text cells. setData replaces the page's
 * own list and tells the adapter, which reads that same list for counts, cells and taps, so the
 * grid and the click handling always agree on positions. A tap passes the tapped emoji string to
 * the listener given at construction.
 */
package com.android.inputmethod.keyboard.expression.emojipanel;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the emoji panel: a grid of emoji; a tap hands the emoji to the panel's listener.
 */
public final class EmojiPageView extends GridView {
    /** The page's category variant; 0 is the recents page. */
    int variant;
    /**
     * Backing list for both the adapter and the click handler; only setData changes it.
     */
    private final List<String> emojis = new ArrayList<>();

    public EmojiPageView(Context context, final EmojiPanelView.EmojiPanelListener listener) {
        super(context);
        setNumColumns(8);
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return emojis.size();
            }

            @Override
            public Object getItem(int position) {
                return emojis.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused when it is a TextView. Each bind resets gravity, size
                // and text, so nothing from a previous emoji remains.
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                view.setTextSize(24);
                view.setText(emojis.get(position));
                return view;
            }
        });
        // The position indexes the same list the adapter drew from.
        setOnItemClickListener((parent, view, position, id) -> listener.onEmojiSelected(emojis.get(position)));
    }

    public void setData(List<String> data) {
        emojis.clear();
        // Copies the items in, so later changes to the caller's list don't reach the grid until
        // setData is called again.
        emojis.addAll(data);
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }
}
