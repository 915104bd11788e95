/*
 * Turns a batch of exposed home list entries into topic-show events, tagged with the tab given at
 * construction.
 */
package com.brinelin.gosticker.main.home.tracking;

import com.brinelin.gosticker.base.BaseListConsumer;
import com.brinelin.gosticker.main.home.item.ItemWrapper;
import com.brinelin.gosticker.model.sticker.NetStickerPackageInfo;
import com.evlalor.provider.StickerPack;

import java.util.List;

public final class TopicExposureReporter extends BaseListConsumer<ItemWrapper> {

  private String tag;

  public TopicExposureReporter(String tab) {
    this.tag = tab;
  }

  @Override public void reportExposure(List<ItemWrapper> topics) {
    for (ItemWrapper wrapper : topics) {
      // Online packs always report type online and is_add 0.
      if (wrapper.value instanceof NetStickerPackageInfo) {
        NetStickerPackageInfo info = (NetStickerPackageInfo) wrapper.value;
        HomeTracker.trackTopicShow(tag, info.packageId, info.name,
            String.valueOf(info.fileTotalSize), "online", false);
      } else if (wrapper.value instanceof StickerPack) {
        // Local packs report type package when bundled as an asset, otherwise local, with is_add
        // taken from isFeatured; entries of any other type are skipped.
        StickerPack stickerPack = (StickerPack) wrapper.value;
        String type = "local";
        if (stickerPack.isAsset()) {
          type = "package";
        }
        HomeTracker.trackTopicShow(tag, stickerPack.packageId, stickerPack.name,
            String.valueOf(stickerPack.fileTotalSize), type, stickerPack.isFeatured);
      }
    }
  }

}
