/*
 * RecyclerView adapter over a list of ThemeData. Each row binds the theme's name, a cover decoded
 * from the app's assets, and a mark when its folder equals ThemePreferences' selected theme id. A
 * tap writes the theme's folder into the latin_ime_theme_sp preferences and rebinds every row, so
 * the mark is recomputed for all of them. setThemes swaps the list and redraws.
 */
package com.brinelin.gosticker.main.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.customtheme.ThemeData;
import com.android.inputmethod.customtheme.ThemePreferences;
import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.util.PrefsHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The keyboard themes that ship in the assets: each one's cover and name, the chosen one marked. A
 * tap chooses a theme, which the keyboard loads from then on.
 */
final class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeHolder> {
    private final Context context;
    /**
     * Starts empty, so getItemCount is 0 before setThemes.
     */
    private ArrayList<ThemeData> themes = new ArrayList<>();

    ThemeAdapter(Context context) {
        this.context = context;
    }

    void setThemes(ArrayList<ThemeData> themes) {
        // Keeps the caller's list itself rather than a copy; null becomes an empty list.
        this.themes = themes == null ? new ArrayList<ThemeData>() : themes;
        notifyDataSetChanged();
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeHolder(LayoutInflater.from(context).inflate(R.layout.layout_theme_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ThemeHolder holder, int position) {
        final ThemeData theme = themes.get(position);
        holder.name.setText(theme.name);
        holder.cover.setImageDrawable(loadCover(theme.coverPath));
        // folder must not be null here, since equals is called on it.
        holder.selected.setVisibility(theme.folder.equals(ThemePreferences.getSelectedThemeId(context)) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // Writes the folder under latin_ime_selected_theme. notifyDataSetChanged then rebinds
            // all rows, so the old mark is hidden and the new one shown.
            new PrefsHelper(context, "latin_ime_theme_sp").putString("latin_ime_selected_theme", theme.folder);
            notifyDataSetChanged();
        });
    }

    private Drawable loadCover(String coverPath) {
        // The cover is decoded from assets on every bind. An empty path, a missing file or an
        // IOException leaves the cover empty.
        if (coverPath == null || coverPath.isEmpty()) {
            return null;
        }
        try (InputStream in = context.getAssets().open(coverPath)) {
            return Drawable.createFromStream(in, coverPath);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    static final class ThemeHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final View selected;

        ThemeHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.theme_cover);
            name = itemView.findViewById(R.id.theme_name);
            selected = itemView.findViewById(R.id.theme_selected);
        }
    }
}
