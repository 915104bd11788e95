/*
 * Binds the home list. Each row shows a pack's name, size and added state, plus as many sticker
 * previews as the holder has image slots. Items live in a ConcatList: BaseHomeFragment puts local
 * StickerPack entries in first and remote NetStickerPackageInfo entries in second. Remote rows are
 * recorded once each in a TopicExposureReporter as they are bound. removeInstalled prunes remote
 * entries whose package StickerPackManager already contains.
 */
package com.brinelin.gosticker.main.home.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brinelin.gosticker.base.BaseListConsumer;
import com.brinelin.gosticker.main.detail.ImageLoader;
import com.brinelin.gosticker.main.home.item.ItemWrapper;
import com.brinelin.gosticker.main.home.item.StickerPackViewHolder;
import com.brinelin.gosticker.main.home.tracking.HomeTrackListener;
import com.brinelin.gosticker.main.home.tracking.TopicExposureReporter;
import com.brinelin.gosticker.model.sticker.NetStickerPackageInfo;
import com.brinelin.gosticker.model.sticker.StickerItemInfo;
import com.evlalor.provider.Sticker;
import com.evlalor.provider.StickerPack;
import com.evlalor.provider.StickerPackManager;
import com.evlalor.provider.StickerUriHelper;
import com.xl.thunder.common.util.SizeFormatter;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class HomeAdapter extends RecyclerView.Adapter {
  ConcatList<ItemWrapper> items = new ConcatList<>();

  /**
   * Set by the fragment after the first exposure report for local packs, so that report happens
   * only once.
   */
  boolean initialized = false;

  private StickerPackViewHolder.AddListener listener;
  private String tabId;

  TopicExposureReporter recordCache;

  public HomeTrackListener tabActions;

  public HomeAdapter(StickerPackViewHolder.AddListener ls, HomeTrackListener ta, String tid) {
    listener = ls;
    tabActions = ta;
    tabId = tid;

    recordCache = new TopicExposureReporter(tabId);
  }

  @Override
  public final int getItemCount() {
    return items.size();
  }

  /**
   * Returns -1 when the remote list is empty; otherwise returns how many remote entries were
   * removed because StickerPackManager already contains their packageId. Local entries are never
   * touched, and entries whose cast returns null are kept. The list is redrawn only if something
   * was removed.
   */
  public final int removeInstalled() {
    if (items.second.isEmpty()) {
      return -1;
    }

    int filteredNum = 0;
    boolean dirty = false;
    Iterator<ItemWrapper> iterator = items.second.iterator();
    while (iterator.hasNext()) {
      final StickerPack item =
          (NetStickerPackageInfo) iterator.next().cast(NetStickerPackageInfo.class);
      if (item != null
          && StickerPackManager.getInstance().containsPackageId(item.packageId)) {
        iterator.remove();
        filteredNum++;
        dirty = true;
      }
    }

    if (dirty) {
      notifyDataSetChanged();
    }

    return filteredNum;
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    StickerPackViewHolder holder = StickerPackViewHolder.create(parent);
    holder.listener = listener;
    holder.stats = this;
    return holder;
  }

  @SuppressWarnings("unchecked")
  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder h, int pos) {
    StickerPackViewHolder holder = (StickerPackViewHolder) h;
    holder.stats = this;

    holder.pack = (ItemWrapper) items.get(pos);
    holder.item = holder.pack.value;

    if (holder.item instanceof NetStickerPackageInfo) {
      StickerPack item = (NetStickerPackageInfo) holder.item;
      holder.packageName.setText(item.name);
      holder.packageSize.setText(
          SizeFormatter.format(item.fileTotalSize, SizeFormatter.DEFAULT_FORMAT));
      // A remote pack shows as added only when the manager both contains it and reports it valid,
      // and isFeatured is rewritten on every bind to match.
      if (StickerPackManager.getInstance().containsPackageId(item.packageId)) {
        if (StickerPackManager.getInstance().isPackValid(item.packageId)) {
          item.isFeatured = true;
          holder.setAdded(true);
        } else {
          item.isFeatured = false;
          holder.setAdded(false);
        }
      } else {
        item.isFeatured = false;
        holder.setAdded(false);
      }
    } else if (holder.item instanceof StickerPack) {
      StickerPack item = (StickerPack) holder.item;
      holder.packageName.setText(item.name);
      holder.packageSize.setText(
          SizeFormatter.format(item.fileTotalSize, SizeFormatter.DEFAULT_FORMAT));
      // Local packs reuse the isFeatured value computed when the local list was filtered.
      holder.setAdded(item.isFeatured);
    }

    final int childCount = holder.contentLayout.getChildCount();
    List stickers = null;
    if (holder.item instanceof NetStickerPackageInfo) {
      stickers = ((NetStickerPackageInfo) holder.item).stickerItems;
    } else if (holder.item instanceof StickerPack) {
      stickers = ((StickerPack) holder.item).stickers;
    }
    if (stickers == null) {
      stickers = Collections.emptyList();
    }

    // Each image slot shows the sticker at the same index, and extra slots become INVISIBLE so the
    // layout keeps its size. For example, 5 slots and 3 stickers show 3 images and hide 2.
    // Glide.clear cancels any earlier load on a recycled view before the new load starts.
    for (int i = 0; i < childCount; i++) {
      ImageView image = (ImageView) holder.contentLayout.getChildAt(i);
      if (i < stickers.size()) {
        Glide.clear(image);
        image.setVisibility(View.VISIBLE);
        Object origin = stickers.get(i);
        if (origin instanceof StickerItemInfo) {
          ImageLoader.load(image, ((StickerItemInfo) origin).url);
        } else if (origin instanceof Sticker) {
          StickerPack pack = (StickerPack) holder.item;
          ImageLoader.loadUri(
              image, StickerUriHelper.getStickerUri(pack.identifier, ((Sticker) origin).imageFile));
        }
      } else {
        image.setVisibility(View.INVISIBLE);
      }
    }

    // report show count
    {
      // Only remote rows are recorded, and the contains check stops a rebound wrapper from being
      // recorded twice.
      if (items.get(pos).value instanceof NetStickerPackageInfo) {
        BaseListConsumer consumer = recordCache;
        Object item = items.get(pos);

        if (!consumer.records.contains(item)) {
          consumer.record(item);
        }
      }
    }
  }
}
