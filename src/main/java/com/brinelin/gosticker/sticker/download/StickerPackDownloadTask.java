/*
 * Downloads a sticker pack zip, unpacks it into the stickers folder and turns it into a loadable
 * pack. start derives a cache file name from the URL and pack id and runs a FileDownloadTask,
 * forwarding progress to the manager's listener. On success, the unzip, webp conversion, tray
 * thumbnail and contents.json steps run through AsyncExecutor.execute before success is posted to
 * the main thread. Every report checks the StateGuard done flag, which cancel sets. The manager
 * then calls notifyCallback, which passes the extracted folder to the callback or reports failure.
 */
package com.brinelin.gosticker.sticker.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.inputmethod.latin.R;
import com.brinelin.gosticker.model.sticker.NetStickerPackageInfo;
import com.brinelin.gosticker.model.sticker.StickerItemInfo;
import com.brinelin.gosticker.web.download.DownloadTask;
import com.brinelin.gosticker.web.download.Downloader;
import com.brinelin.gosticker.web.download.FileDownloadTask;
import com.brinelin.gosticker.web.download.StateGuard;
import com.evlalor.crop.ThumbnailUtil;
import com.evlalor.provider.StickerPackManager;
import com.xl.thunder.common.AppContext;
import com.xl.thunder.common.codec.Md5Utils;
import com.xl.thunder.common.thread.AsyncExecutor;
import com.xl.thunder.common.util.BitmapUtils;
import com.xl.thunder.common.util.ZipUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class StickerPackDownloadTask extends StateGuard {

    public static final String TAG = StickerPackDownloadManager.TAG + "." + StickerPackDownloadTask.class.getSimpleName();
    NetStickerPackageInfo packInfo;
    /**
     * Set only after the zip extracts; notifyCallback treats null as failure.
     */
    File extractedDir;
    StickerPackDownloadManager.DownloadCallback<NetStickerPackageInfo> callback;

    private FileDownloadTask downloadTask;
    File downloadedFile;
    private File cacheDir;
    File stickerDir;
    StickerPackDownloadManager manager;

    public StickerPackDownloadTask(NetStickerPackageInfo packageInfo) {
        this.packInfo = packageInfo;
        cacheDir = StickerPackDownloadManager.getDownloadDir();
        stickerDir = ThumbnailUtil.getStickersDir();
        manager = StickerPackDownloadManager.getInstance();
    }

    /**
     * Marks the task done, then, if the download is in state 1 or 2, sets state 4 and stops its
     * downloader: it flags the downloader cancelled, removes the pending progress runnable, and
     * cancels and clears its call.
     */
    public final void cancel() {
        setDone(true);
        if (downloadTask != null) {
            if (downloadTask.state == 1 || downloadTask.state == 2) {
                downloadTask.state = 4;
                if (downloadTask.downloader != null) {
                    Downloader downloader = downloadTask.downloader;
                    downloader.cancelled = true;
                    if (downloader.progressRunnable != null) {
                        downloader.handler.removeCallbacks(downloader.progressRunnable);
                    }
                    if (downloader.call != null) {
                        downloader.call.cancel();
                        downloader.call = null;
                    }
                    downloadTask.downloader = null;
                }
            }
        }
    }

    public final void start() {
        // With a null packInfo or an empty URL nothing starts, and the task fails at once.
        if (packInfo != null) {
            final String url = packInfo.downloadUrl;
            if (!TextUtils.isEmpty(url)) {
                downloadTask = new FileDownloadTask(url, cacheDir);
                downloadTask.reuseExisting = true;
                // The name joins an MD5 of the URL with the zip key of the package id, so the same
                // URL and package id always give the same cache file name.
                final String fileName = Md5Utils.md5(url.getBytes()) + "_"
                        + ThumbnailUtil.getZipPackageKey(packInfo.packageId) + ".zip";
                downloadTask.fileName = fileName;
                downloadTask.listeners.add(new DownloadTask.TaskListener() {
                    @Override
                    public void onSuccess(DownloadTask task) {
                        // An empty path leaves downloadedFile null, which the background step
                        // turns into a failure.
                        final String file = task.getFilePath();
                        if (!TextUtils.isEmpty(file)) {
                            downloadedFile = new File(file);
                        }
                        AsyncExecutor.execute(() -> {
                            if (downloadedFile == null) {
                                postFailure();
                                return;
                            }
                            // save file
                            final String name = ThumbnailUtil.getZipPackageKey(packInfo.packageId);
                            final File dir = new File(stickerDir, name);
                            if (!ZipUtils.unzip(downloadedFile, dir)) {
                                postFailure();
                                return;
                            }
                            boolean isTrayImageCreated = false;
                            extractedDir = dir;
                            for (StickerItemInfo image : packInfo.stickerItems) {
                                String key = image.fileName;
                                File imageFile = new File(dir, key);
                                // Entries whose name resolves outside the folder are skipped, with
                                // no conversion or tray attempt.
                                if (!isInsideDir(dir, imageFile)) {
                                    continue;
                                }
                                // Non-webp images are redrawn onto a 512x512 ARGB canvas and saved
                                // as "<name>.webp" at quality 90. The name in packInfo is switched
                                // only once the converted file is written.
                                if (!key.endsWith(".webp")) {
                                    // convert image to webp format
                                    File converted = new File(dir, key + ".webp");
                                    Bitmap bm = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                                    if (bm != null) {
                                        int maxSize = 512;
                                        Bitmap dest = Bitmap.createBitmap(maxSize, maxSize, Bitmap.Config.ARGB_8888);
                                        Bitmap drawed = BitmapUtils.drawScaled(dest, bm, maxSize, maxSize);
                                        // When drawScaled returns a bitmap other than dest, the
                                        // unused dest is recycled.
                                        if (drawed != null && dest != drawed) {
                                            dest.recycle();
                                        }
                                        if (drawed != null) {
                                            ThumbnailUtil.compressBitmap(converted, drawed, 90);
                                            drawed.recycle();
                                        }
                                    }
                                    // Going by exists() rather than the compress result means a
                                    // converted file already on disk also switches the name.
                                    if (converted.exists()) {
                                        image.fileName = key + ".webp";
                                    }
                                }
                                // The thumbnail is taken from the original image file and retried
                                // per item until one succeeds; the tray name is set either way.
                                if (!isTrayImageCreated) {
                                    isTrayImageCreated = ThumbnailUtil.createThumbnail(imageFile, new File(dir, "tray.webp"));
                                    packInfo.trayImageFile = "tray.webp";
                                }
                            }
                            // create sticker pack configuration file
                            try {
                                Context context = AppContext.Holder.instance.app;
                                JSONObject jsonObject = packInfo.toJson();
                                // The folder name serves as the pack identifier and the app name
                                // as publisher.
                                jsonObject.put("identifier", dir.getName());
                                jsonObject.put("publisher", context.getString(R.string.app_name));
                                File jsonFile = new File(dir, "contents.json");
                                StickerPackDownloadManager.writeStickerPacksJson(jsonFile, jsonObject);
                                StickerPackManager.getInstance().loadFromDirectory(dir);
                            } catch (JSONException e) {
                            }
                            // Success is posted only when not cancelled; reportSuccess checks the
                            // flag again on the main thread.
                            if (!isDone()) {
                                AsyncExecutor.runOnMainThread(() -> reportSuccess());
                            }
                        });
                    }

                    @Override
                    public void onCancelled() {
                        // A cancelled download reports failure through the same guarded path.
                        postFailure();
                    }

                    @Override
                    public void onProgress(DownloadTask task) {
                        // After cancel, no more progress reaches the listener.
                        if (isDone()) {
                            return;
                        }
                        StickerPackDownloadManager mgr = manager;
                        if (mgr.progressListener != null) {
                            mgr.progressListener.onProgress(task.getDownloadedBytes(), task.getTotalBytes());
                        }
                    }
                });
                downloadTask.execute();
                return;
            }
        }
        postFailure();
    }

    final void notifyCallback() {
        StickerPackDownloadManager.DownloadCallback<NetStickerPackageInfo> callback = this.callback;
        // Success needs both a callback and an extracted folder; otherwise onFailure is called.
        if (callback != null && extractedDir != null) {
            callback.onSuccess(packInfo, extractedDir);
            return;
        }
        callback.onFailure();
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The separator is appended so a sibling such as "pack2" does not pass as inside
            // "pack"; e.g. "pack/../x.png" resolves outside and fails. An I/O error counts as
            // outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void reportSuccess() {
        if (isDone()) {
            return;
        }
        manager.notifyPackDownloaded(this, true);
    }

    /**
     * Posts the failure report to the main thread; reportFailure repeats the done check because
     * cancel may run in between.
     */
    final void postFailure() {
        if (isDone()) {
            return;
        }
        AsyncExecutor.runOnMainThread(this::reportFailure);
    }

    private void reportFailure() {
        if (isDone()) {
            return;
        }
        manager.notifyPackDownloaded(this, false);
    }
}
