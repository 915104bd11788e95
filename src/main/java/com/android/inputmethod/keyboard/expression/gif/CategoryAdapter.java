/*
 * Shows GIF category names as a list in which the row at selectedPosition is drawn selected. Each
 * holder picks its text colours from the current theme when it is created. On a click it reports
 * the position and name stored at bind time to the panel listener. Callers fill items directly and
 * call setSelectedPosition, which rebinds every row so that both the old and the new selection
 * update.
 */
package com.android.inputmethod.keyboard.expression.gif;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.customtheme.ThemeManager;
import com.android.inputmethod.customtheme.model.ExpressionTheme;
import com.android.inputmethod.customtheme.model.IconFilterColorSet;
import com.android.inputmethod.latin.R;

import java.util.ArrayList;

public final class CategoryAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Package-visible so the panel can fill it. The adapter never adds to it itself, so whoever
     * changes it must notify the adapter.
     */
    ArrayList<String> items = new ArrayList<>();
    private GifPanelView.GifPanelListener listener;
    /**
     * Starts at 0, so the first category shows as selected before any call to setSelectedPosition.
     */
    private int selectedPosition = 0;

    static final class CategoryViewHolder extends RecyclerView.ViewHolder {
        String categoryName;
        TextView nameView;
        /**
         * Both this and categoryName are set on each bind, so a recycled holder reports the row it
         * shows now, not the one it was created for.
         */
        int position;

        public CategoryViewHolder(View view, GifPanelView.GifPanelListener gifPanelListener) {
            super(view);
            this.nameView = view.findViewById(R.id.name_txt);
            // The expression theme's colours win; the icon filter colours are only the fallback
            applyTextColor:
            {
                ExpressionTheme expressionTheme = ThemeManager.getInstance().getExpressionTheme();
                if (expressionTheme != null) {
                    // The state list is built once and stored on the shared theme object, so later
                    // holders reuse it. Both colours must be non-zero or no list is built. The
                    // first state set matches views that are both selected and enabled; the empty
                    // set matches every other state.
                    if (expressionTheme.textColorStateList == null && expressionTheme.menuSelectedColor != 0 && expressionTheme.menuColor != 0) {
                        int[] colors = new int[]{expressionTheme.menuSelectedColor, expressionTheme.menuColor};
                        int[][] states = new int[][]{new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, new int[0]};
                        expressionTheme.textColorStateList = new ColorStateList(states, colors);
                    }
                    ColorStateList textColors = expressionTheme.textColorStateList;
                    if (textColors != null) {
                        this.nameView.setTextColor(textColors);
                        break applyTextColor;
                    }
                }
                // Reached when there is no expression theme or it gives no state list. If the
                // filter set yields neither a state list nor a non-zero plain colour, the layout's
                // own text colour stays.
                IconFilterColorSet iconFilterColorSet = ThemeManager.getInstance().getIconFilterColorSet();
                if (iconFilterColorSet != null) {
                    ColorStateList colorStateList = iconFilterColorSet.colorStateList;
                    if (colorStateList == null && iconFilterColorSet.iconSelectedFilterColor != 0 && iconFilterColorSet.iconFilterColor != 0) {
                        iconFilterColorSet.colorStateList = new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, new int[0]}, new int[]{iconFilterColorSet.iconSelectedFilterColor, iconFilterColorSet.iconFilterColor});
                        colorStateList = iconFilterColorSet.colorStateList;
                    }
                    if (colorStateList != null) {
                        this.nameView.setTextColor(colorStateList);
                    } else if (iconFilterColorSet.iconFilterColor != 0) {
                        this.nameView.setTextColor(iconFilterColorSet.iconFilterColor);
                    }
                }
            }
            // The click reads position and categoryName when it happens, so it always follows the
            // latest bind.
            view.setOnClickListener(clickedView -> onItemClick(gifPanelListener, clickedView));
        }

        private void onItemClick(GifPanelView.GifPanelListener listener, View view) {
            if (listener != null) {
                listener.onKeywordSelected(position, categoryName);
            }
        }
    }

    public CategoryAdapter(Context context, GifPanelView.GifPanelListener gifPanelListener) {
        this.context = context;
        this.listener = gifPanelListener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        String name = this.items.get(position);
        // Only the row equal to selectedPosition gets setSelected(true), which makes the state
        // list pick the selected colour.
        boolean selected = this.selectedPosition == position;
        categoryViewHolder.position = position;
        categoryViewHolder.categoryName = name;
        categoryViewHolder.nameView.setText(name);
        categoryViewHolder.nameView.setSelected(selected);
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Every row is rebound because the previously selected row must also drop its selected
        // state.
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(this.context).inflate(R.layout.layout_expression_gif_category_item, viewGroup, false), this.listener);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }
}
