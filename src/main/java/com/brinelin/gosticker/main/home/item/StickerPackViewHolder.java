/*
 * Binds one sticker pack row in a home list. The constructor fills the row's content layout with
 * five square preview images and wires the add button and the whole row to click handlers. The
 * public fields listener, stats, pack and item are not set here and are filled in after creation.
 * pack is handed to the add listener; item decides which details screen opens and what is tracked;
 * stats supplies the source tag and the tracking call. Both click paths end by reporting the click
 * with the action "add" or "item".
 */
package com.brinelin.gosticker.main.home.item;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinelin.gosticker.main.detail.NetStickerPackDetailsActivity;
import com.brinelin.gosticker.main.home.base.HomeAdapter;
import com.brinelin.gosticker.model.sticker.NetStickerPackageInfo;
import com.brinelin.gosticker.sticker.StickerPackDetailsActivity;
import com.brinelin.gosticker.xlui.widget.RatioImageView;
import com.evlalor.provider.StickerPack;
import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.util.DimenUtils;
import com.xl.thunder.common.util.ScreenUtils;

public final class StickerPackViewHolder extends RecyclerView.ViewHolder {
   
    /**
     * Receives pack when the add button is tapped; when it is null the tap is only tracked.
     */
    public AddListener listener;
    /**
     * Read on every click without a null check, so it must be set before the row can be tapped.
     */
    public HomeAdapter stats;
    /**
     * Passed as is to the add listener and not otherwise read in this class.
     */
    public ItemWrapper pack;
    /**
     * Only NetStickerPackageInfo and StickerPack values lead to navigation or tracking; for any
     * other value a click does nothing visible.
     */
    public Object item;
    public TextView packageName;
    public TextView packageSize;
    public LinearLayout contentLayout;
    private ImageView addButton;
    
    private StickerPackViewHolder(View view) {
        super(view);
        this.packageName = (TextView) this.itemView.findViewById(R.id.package_name);
        this.packageSize = (TextView) this.itemView.findViewById(R.id.package_size);
        this.contentLayout = (LinearLayout) this.itemView.findViewById(R.id.content_lin);
        // Clears whatever the layout already holds so the row ends up with exactly the five
        // previews added below.
        this.contentLayout.removeAllViews();
        // Five square previews share the row width left after the margins.
        int itemSize = (int) ((ScreenUtils.getScreenWidth(this.itemView.getContext()) - DimenUtils.dpToPx(80.0f)) / 5.0f);
        // Worked example for itemSize: on a 1080 px wide screen at density 3, 80 dp is 240 px, so
        // each preview is (1080 - 240) / 5 = 168 px square.
        for (int i = 0; i < 5; i++) {
            RatioImageView ratioImageView = new RatioImageView(this.itemView.getContext());
            // A ratio of 1.0 keeps each preview square.
            ratioImageView.setRatio(1.0f);
            int padding = DimenUtils.dpToPx(this.itemView.getContext(), 5.0f);
            ratioImageView.setPadding(padding, padding, padding, padding);
            this.contentLayout.addView(ratioImageView, new LinearLayout.LayoutParams(itemSize, itemSize));
        }
        this.addButton = (ImageView) this.itemView.findViewById(R.id.add_btn);
        
        
        this.addButton.setOnClickListener(v -> onAddClick(v));
    
        this.itemView.setOnClickListener(v -> onItemClick(v));
        
    }
    
    
    /**
     * The layout is inflated with attachToRoot false because RecyclerView attaches the row itself.
     */
    public static StickerPackViewHolder create(ViewGroup viewGroup) {
        return new StickerPackViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_sticker_item, viewGroup, false));
    }
    
    private void onAddClick(View view) {
        if (this.listener != null) {
            this.listener.onAdd(this.pack);
        }
        trackClick("add");
    }
    
    /**
     * When added is true, the button shows the complete image and is disabled so it cannot be
     * tapped again. When false, it goes back to the enabled add image.
     */
    public final void setAdded(boolean added) {
        if (added) {
            this.addButton.setImageResource(R.drawable.sticker_item_operate_button_complete);
            this.addButton.setEnabled(false);
            return;
        }
        this.addButton.setImageResource(R.drawable.sticker_item_operate_button_add);
        this.addButton.setEnabled(true);
    }
    
    private void onItemClick(View view) {
        // This tag is forwarded to the details screen as the source of the visit.
        String source = this.stats.tabActions.getTag();
        // NetStickerPackageInfo is a StickerPack subtype, as the assignment in trackClick shows,
        // so it must be tested first. Otherwise online packs would open the local details screen.
        if (this.item instanceof NetStickerPackageInfo) {
            NetStickerPackDetailsActivity.start(this.itemView.getContext(), (NetStickerPackageInfo) this.item, source);
        } else if (this.item instanceof StickerPack) {
            StickerPackDetailsActivity.start(this.itemView.getContext(), (StickerPack) this.item, source);
        }
        trackClick("item");
    }
    
    private void trackClick(String action) {
        // The same subtype order applies here: online packs are reported with type "online", and
        // only other StickerPacks reach the next branch.
        if (this.item instanceof NetStickerPackageInfo) {
            StickerPack netStickerPackageInfo = (NetStickerPackageInfo) this.item;
            this.stats.tabActions.onTrack(netStickerPackageInfo.packageId, netStickerPackageInfo.name,
                    String.valueOf(netStickerPackageInfo.fileTotalSize), "online", netStickerPackageInfo.isFeatured, action);
            return;
        }
        if (this.item instanceof StickerPack) {
            StickerPack stickerPack = (StickerPack) this.item;
            // Asset packs are reported as "package" and any other StickerPack as "local".
            String packType = stickerPack.isAsset() ? "package" : "local";
            this.stats.tabActions.onTrack(stickerPack.packageId, stickerPack.name,
                    String.valueOf(stickerPack.fileTotalSize), packType, stickerPack.isFeatured, action);
        }
    }
    
    /**
     * Callback used by the add button; it receives the row's wrapper, not the unwrapped item.
     */
    public interface AddListener {
        
        void onAdd(ItemWrapper itemWrapper);
    }
}
