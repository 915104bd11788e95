/*
 * Keeps the process-wide in-memory list of sticker packs and the set of package ids seen. The list
 * has two parts: asset packs, read once on the first loadPacks call, fill the front, and packs
 * from disk go to the back through mergePacks. reload rebuilds the back from stickerDir and
 * loadFromDirectory merges one folder; each then notifies the listener. Callers read a copy
 * through loadPacks.
 */
package com.evlalor.provider;

import android.content.Context;
import android.text.TextUtils;

import com.evlalor.crop.ThumbnailUtil;
import com.xl.thunder.common.AppContext;
import com.xl.thunder.common.thread.AsyncExecutor;
import com.xl.thunder.common.util.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class StickerPackManager {
  private static StickerPackManager INSTANCE = new StickerPackManager();
  private HashSet<String> packageIds = new HashSet<>();
  private final TwoPartList<StickerPack> packs = new TwoPartList<>();

  public interface PacksChangedListener {
    void onPacksChanged();
  }

  public File stickerDir;

  PacksChangedListener listener;

  private boolean firstLoad = true;

  private StickerPackManager() {
  }

  public static StickerPackManager getInstance() {
    return INSTANCE;
  }

  /**
   * @return a copy of the sticker packs in the memory cache.
   */
  final synchronized List<StickerPack> loadPacks(Context context) {
    // Assets are read only on the first call, and later calls return the cached list.
    if (firstLoad) {
      firstLoad = false;
      List<StickerPack> stickerPacks = StickerPackLoader.loadAssetPacks(context);
      packs.frontList.addAll(stickerPacks);
      addPackageIds(stickerPacks);
    }
    // A copy, so later merges do not change a list the caller holds.
    return new ArrayList<>(packs);
  }

  public final void reloadPacks(final Context context) {
    // Runs reload on AsyncExecutor, so the listener is called on that executor's thread, not the
    // caller's.
    AsyncExecutor.execute(new Runnable() {
      @Override
      public final void run() {
        reload(context);
      }
    });
  }

  /** The same reload on the caller's thread, for callers that need it done before they go on. */
  public final void reload(Context context) {
    // Ensures the asset packs are in the front part before the back part is replaced. The copy it
    // returns is not used.
    loadPacks(context);
    List<StickerPack> stickerPacks = StickerPackLoader.loadFolderPacks();
    mergePacks(stickerPacks, true);
    addPackageIds(stickerPacks);
    if (listener != null) {
      listener.onPacksChanged();
    }
  }

  public final void loadFromDirectory(final File dir) {
    if (dir == null) {
      return;
    }

    // Runs at once on the caller's thread, so the folder is read synchronously. An empty result
    // changes nothing and sends no notification.
    new Runnable() {
      @Override
      public void run() {
        if (dir.isDirectory()) {
          List<StickerPack> stickerPacks = StickerPackLoader.loadPacksFromDir(dir);
          if (!CollectionUtils.isEmpty(stickerPacks)) {
            // Merging without reload keeps the current back part: packs whose identifier is known
            // replace their old entry, and new packs are inserted at the front.
            mergePacks(stickerPacks, false);
            addPackageIds(stickerPacks);
            if (listener != null) {
              listener.onPacksChanged();
            }
          }
        }
      }
    }.run();
  }

  private synchronized void mergePacks(List<StickerPack> packs, boolean reload) {
    synchronized (this.packs) {
      // A reload replaces the back part. With an empty back part, the incoming packs are taken as
      // they are, in their order, without identifier matching.
      if (reload) {
        this.packs.backList.clear();
      }
      // For example, back [A,B] with incoming [B',C] sets index 1, giving [A,B'], then inserts C
      // at 0, giving [C,A,B'].
      if (this.packs.backList.isEmpty()) {
        this.packs.backList.addAll(packs);
      } else {
        ArrayList<StickerPack> allPacks = this.packs.backList;
        HashMap<String, Integer> indexMap = new HashMap<>();
        for (int i = 0; i < allPacks.size(); i++) {
          indexMap.put(allPacks.get(i).identifier, i);
        }
        // replace packs with a known identifier, put new ones in front
        for (StickerPack pack : packs) {
          String packId = pack.identifier;
          if (indexMap.containsKey(packId)) {
            allPacks.set(indexMap.get(packId), pack);
          } else {
            allPacks.add(0, pack);
          }
        }
      }
    }
  }

  /**
   * Null or empty ids are skipped, and duplicates collapse in the set. Ids are never removed, even
   * when a reload drops their pack.
   */
  public final synchronized void addPackageIds(List<StickerPack> packs) {
    for (StickerPack pack : packs) {
      if (!TextUtils.isEmpty(pack.packageId)) {
        packageIds.add(pack.packageId);
      }
    }
  }

  /**
   * 检查下载的表情包是否已经存在
   */
  public final synchronized boolean containsPackageId(String packageId) {
    // A null or empty id gives false.
    return packageIds != null && !TextUtils.isEmpty(packageId) && packageIds.contains(packageId);
  }

  public static boolean isPackValid(String packageKey) {
    // An empty name returns false without asking PackChecker. Otherwise PackChecker.isPackAdded is
    // asked with the application context from AppContext.Holder.
    String packageName = ThumbnailUtil.getZipPackageKey(packageKey);
    if (TextUtils.isEmpty(packageName)) {
      return false;
    }
    return PackChecker.isPackAdded(AppContext.Holder.instance.app, packageName);
  }
}
