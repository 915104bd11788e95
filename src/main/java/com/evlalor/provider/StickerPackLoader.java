/*
 * Finds sticker packs in two places: top-level asset folders named with "asset_", and subfolders
 * of the manager's stickerDir. Each pack comes from a contents.json parsed by StickerJsonParser,
 * with source type 1 for assets and 2 for folders. Folder packs get their extractPath and
 * lastModified from the folder and the file, and loadFolderPacks returns them newest first. A
 * faulty contents.json in a folder is logged and skipped, while a faulty asset one throws to the
 * caller.
 */
package com.evlalor.provider;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class StickerPackLoader {
  private static final String TAG = "StickerPackLoader";

  /**
   * Reads stickerDir from the manager singleton, so it must be set first. A null or missing
   * directory gives an empty list.
   */
  public static List<StickerPack> loadFolderPacks() {
    final StickerPackManager manager = StickerPackManager.getInstance();
    File stickerDir = manager.stickerDir;
    List<StickerPack> stickerPacks = new ArrayList<>();
    if (stickerDir != null && stickerDir.exists()) {
      File[] folders = stickerDir.listFiles();
      List<File> folderList = null;
      if (folders != null) {
        folderList = Arrays.asList(folders);
      }
      if (folderList != null) {
        Collections.sort(folderList, new Comparator<File>() {
          public final int compare(File first, File second) {
            // Ascending modification time, so subfolders are read from oldest to newest.
            return first.lastModified() > second.lastModified() ? 1 : (first.lastModified() < second.lastModified() ? -1 : 0);
          }
        });
      }
      if (folderList != null) {
        for (File folder : folderList) {
          if (folder != null) {
            stickerPacks.addAll(loadPacksFromDir(folder));
          }
        }
      }
    }
    if (stickerPacks.size() > 1) {
      // newest packs first
      Collections.sort(stickerPacks, new Comparator<StickerPack>() {
        public final int compare(StickerPack first, StickerPack second) {
          // Negating Long.compare sorts by descending contents.json time; for example, times 100
          // and 200 put the 200 pack first. Collections.sort is stable, so equal times keep their
          // folder order.
          return Long.compare(first.lastModified, second.lastModified) * -1;
        }
      });
    }
    return stickerPacks;
  }

  public static List<StickerPack> loadAssetPacks(Context context) {
    List<StickerPack> stickerPacks = new ArrayList<>();
    try {
      // Only one level is searched: each "asset_" root entry is checked for a direct contents.json
      // child.
      String[] rootFiles = context.getAssets().list("");
      if (rootFiles != null) {
        int rootCount = rootFiles.length;

        for (int i = 0; i < rootCount; i++) {
          if (rootFiles[i] != null && rootFiles[i].startsWith("asset_")) {
            String[] files = context.getAssets().list(rootFiles[i]);
            if (files != null) {
              int fileCount = files.length;

              for (int j = 0; j < fileCount; j++) {
                String file = files[j];
                if ("contents.json".equals(file)) {
                  stickerPacks.addAll(loadAssetPack(Objects.requireNonNull(context), rootFiles[i] + "/" + file));
                }
              }
            }
          }
        }
      }
    } catch (IOException e) {
      // An IOException while listing ends the scan, and the packs found so far are returned.
      e.printStackTrace();
    }
    return stickerPacks;
  }

  /**
   * Loads the sticker packs described by the given asset file.
   *
   * @throws RuntimeException If there's any errors parsing the JSON file.
   */
  private static synchronized List<StickerPack> loadAssetPack(Context context, String fileName) {
    // Wraps IO and parse-state errors, with the file name, in a RuntimeException that
    // loadAssetPacks does not catch.
    try (InputStream contentsInputStream = context.getAssets().open(fileName)) {
      List<StickerPack> stickerPacks = StickerJsonParser.parse(contentsInputStream, 1);
      return stickerPacks;
    } catch (IOException | IllegalStateException e) {
      throw new RuntimeException(fileName + " file has some issues: " + e.getMessage(), e);
    }
  }

  /**
   * Not recursive. Only the first contents.json found is read, because of the break, and a
   * non-directory gives an empty list.
   */
  public static List<StickerPack> loadPacksFromDir(File folder) {
    List<StickerPack> packs = new ArrayList<>();
    if (folder != null && folder.isDirectory()) {
      File[] files = folder.listFiles();
      if (files != null) {
        for (File file : files) {
          if ("contents.json".equals(file.getName())) {
            try {
              List<StickerPack> stickerPacks = loadPackFile(file.getAbsolutePath());
              for (StickerPack stickerPack : stickerPacks) {
                stickerPack.extractPath = folder.getAbsolutePath();
                // The pack's time is that of contents.json, not of the folder, and loadFolderPacks
                // sorts by this value.
                stickerPack.lastModified = file.lastModified();
              }
              packs.addAll(stickerPacks);
            } catch (RuntimeException e) {
              e.printStackTrace();
            }
            break;
          }
        }
      }
      for (StickerPack stickerPack : packs) {
        stickerPack.extractPath = folder.getAbsolutePath();
      }
    }
    return packs;
  }

  /**
   * Loads the sticker packs described by the given file path.
   *
   * @throws RuntimeException If there's any errors parsing the JSON file.
   */
  private static synchronized List<StickerPack> loadPackFile(String contentsFile) {
    try (InputStream contentsInputStream = new FileInputStream(contentsFile)) {
      // Passes source type 2, where the asset path passes type 1.
      List<StickerPack> stickerPacks = StickerJsonParser.parse(contentsInputStream, 2);
      return stickerPacks;
    } catch (IOException | IllegalStateException e) {
      throw new RuntimeException(contentsFile + " file has some issues: " + e.getMessage(), e);
    }
  }
}
