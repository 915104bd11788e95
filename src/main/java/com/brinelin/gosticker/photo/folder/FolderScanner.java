/*
 * Finds image files on external storage without the media store. It lists the storage root and its
 * top-level non-hidden directories, then scans each one level deep for entries that FileTypeUtils
 * reports as images. The directory list is cached statically, so later calls rescan the same
 * directories and pick up new files, but new directories only while the cache is empty. Only
 * folders holding at least one image are returned.
 */
package com.brinelin.gosticker.photo.folder;

import android.os.Environment;
import android.text.TextUtils;

import com.brinelin.gosticker.model.sticker.StickerImage;
import com.xl.thunder.common.util.CollectionUtils;
import com.xl.thunder.common.util.FileTypeUtils;

import java.io.File;
import java.util.ArrayList;

public final class FolderScanner {
    /**
     * Holds absolute paths, with the storage root first and ending in a separator.
     */
    private static ArrayList<String> directoryCache;

    // External storage root plus its visible top-level directories, cached after the first scan.
    private static ArrayList<String> getStorageDirectories() {
        if (CollectionUtils.isEmpty(directoryCache)) {
            directoryCache = new ArrayList<>();
            String externalStorage = Environment.getExternalStorageDirectory().getPath();
            // The appended separator does not affect scanning, because java.io.File drops a
            // trailing separator when the path is rebuilt.
            if (!externalStorage.endsWith(File.separator)) {
                externalStorage = externalStorage + File.separator;
            }
            if (externalStorage != null && new File(externalStorage).exists()) {
                directoryCache.add(externalStorage);
                File[] files = new File(externalStorage).listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Names starting with a dot are skipped. Only this one level is listed, so
                        // deeper directories are never scanned.
                        if (file.isDirectory() && !file.getName().startsWith(".")) {
                            directoryCache.add(file.getAbsolutePath());
                        }
                    }
                }
            }
        }
        return directoryCache;
    }

    public static ArrayList<Folder> getFolders() {
        ArrayList<Folder> folders = new ArrayList<>();
        for (String dir : getStorageDirectories()) {
            Folder folder = scanFolder(new File(dir));
            // A cached folder that has since gone scans to nothing.
            if (folder != null && !CollectionUtils.isEmpty(folder.images)) {
                folders.add(folder);
            }
        }
        return folders;
    }

    private static Folder scanFolder(File dir) {
        // A path that is missing or not a directory yields null, which getFolders filters out.
        if (dir.exists() && dir.isDirectory()) {
            Folder folder = new Folder(dir.getAbsolutePath());
            folder.name = dir.getName();
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    String filePath = file.getAbsolutePath();
                    boolean isImage = false;
                    // Each entry, file or directory, is checked by its path, and only those
                    // FileTypeUtils reports as IMAGE are kept.
                    if (!TextUtils.isEmpty(filePath) && FileTypeUtils.getFileType(filePath) == FileTypeUtils.FileType.IMAGE) {
                        isImage = true;
                    }
                    if (isImage) {
                        folder.images.add(new StickerImage(file.getName(), file.getAbsolutePath()));
                    }
                }
            }
            // A directory with no images still returns a Folder here; getFolders then drops it.
            return folder;
        }
        return null;
    }
}
