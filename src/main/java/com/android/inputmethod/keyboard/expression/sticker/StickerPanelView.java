/*
 * Builds the sticker panel: a five-column grid of stickers above a horizontal strip of pack tabs.
 * StickerLoader queries the packs once at construction and again each time the panel becomes
 * visible. Results are posted to the UI thread and replace packages, and the pack at selectedTab
 * fills the grid. Tab taps change selectedTab and refill the grid. Sticker taps build the
 * sticker's address and pass it to StickerSender, with one listener object serving both adapters.
 */
package com.android.inputmethod.keyboard.expression.sticker;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.inputmethod.keyboard.expression.util.ShelterHelper;
import com.android.inputmethod.latin.R;
import com.evlalor.provider.Sticker;
import com.evlalor.provider.StickerPack;
import com.evlalor.provider.StickerUriHelper;
import com.xl.thunder.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public final class StickerPanelView extends RelativeLayout
{
    private StickerAdapter stickerAdapter;
    private StickerBottomAdapter tabAdapter;
    private RecyclerView gridRecyclerView;
    private RecyclerView tabRecyclerView;
    private StickerLoader loader;
    private int selectedTab;

    private ArrayList<StickerPack> packages = new ArrayList<>();

    public StickerPanelView(Context context)
    {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_sticker_panel_view, this);

        gridRecyclerView = findViewById(R.id.recycler_view);
        // listener is a field initialiser, so it is already set when it is passed here and to the
        // tab adapter.
        stickerAdapter = new StickerAdapter(getContext(), listener);
        gridRecyclerView.setAdapter(stickerAdapter);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridRecyclerView.setLayoutManager(layoutManager);

        tabRecyclerView = findViewById(R.id.bottom_recycler_view);
        tabAdapter = new StickerBottomAdapter(getContext(), listener);
        tabRecyclerView.setAdapter(tabAdapter);
        LinearLayoutManager categoryManager = new LinearLayoutManager(getContext());
        categoryManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tabRecyclerView.setLayoutManager(categoryManager);

        View shelterView = findViewById(R.id.shelter_view);
        ShelterHelper.attach(shelterView);

        this.loader = new StickerLoader();
        loader.listener = this::onStickersLoaded;

        loadPackages();
    }

    private void onStickersLoaded(ArrayList<StickerPack> stickers)
    {
        if (!CollectionUtils.isEmpty(stickers))
        {
            // post moves the update onto the UI thread because the loader calls back from its
            // background task. Empty results leave the current packs on screen.
            post(() -> applyPackages(stickers));
        }
    }

    private void applyPackages(ArrayList<StickerPack> stickers)
    {
        if (tabAdapter != null && !CollectionUtils.isEmpty(stickers))
        {
            packages.clear();
            packages.addAll(stickers);
            // The tab adapter holds this same list object, so clearing and refilling packages also
            // changes what the tabs show.
            tabAdapter.stickers = packages;
            tabAdapter.notifyDataSetChanged();

            // When packs have gone away, the selection falls back to the first pack; for example,
            // a selectedTab of 4 with only 3 packs left becomes 0.
            if (selectedTab >= packages.size())
            {
                selectedTab = 0;
            }
            showSelectedPackage();
        }
    }

    private void showSelectedPackage() {
        if (selectedTab < packages.size()) {
            StickerPack stickerSet = packages.get(selectedTab);
            List<Sticker> stickers = stickerSet.stickers;
            stickerAdapter.packageId = stickerSet.identifier;
            // The pack's stickers are copied into the adapter's own list, so the grid's list
            // object stays the same across pack switches.
            stickerAdapter.stickers.clear();
            stickerAdapter.stickers.addAll(stickers);
            stickerAdapter.notifyDataSetChanged();
        }
    }

    private void loadPackages()
    {
        if (loader != null)
        {
            loader.loadLocal(getContext());
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);

        // Reloading on every show picks up packs that were added or removed while the panel was
        // hidden.
        if (visibility == VISIBLE)
        {
            loadPackages();
        }
    }

    private StickerPanelListener listener = new StickerPanelListener()
    {
        @Override
        public void onTabSelected(int position)
        {
            selectedTab = position;
            showSelectedPackage();
            // Redraws every tab so the highlight follows. StickerBottomAdapter has already stored
            // the tapped position before calling this.
            tabAdapter.notifyDataSetChanged();
        }

        @Override
        public void onStickerClick(String packageId, Sticker sticker) {
            Uri uri = StickerUriHelper.getStickerUri(packageId, sticker.imageFile);
            StickerSender.getInstance().send(uri);
        }
    };

    public interface StickerPanelListener
    {
        void onTabSelected(int position);

        void onStickerClick(String packageId, Sticker sticker);
    }

}
