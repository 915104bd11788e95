/*
 * Builds a local sticker pack from user images as a Runnable. Each source image is decoded,
 * reshaped to a 512x512 bitmap by a mode taken from its crop info, and saved as a numbered webp in
 * the pack folder, with the first thumbnail that succeeds becoming the tray icon. With at least
 * three stickers written, it writes contents.json, loads the folder through StickerPackManager and
 * posts success to the main thread; otherwise it posts failure. The StateGuard done flag is
 * checked before every report, and the manager later calls notifyCallback to pass the result on.
 */
package com.brinelin.gosticker.sticker.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import com.android.inputmethod.latin.R;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.brinelin.gosticker.model.sticker.StickerImage;
import com.brinelin.gosticker.model.sticker.LocalStickerPackage;
import com.brinelin.gosticker.web.download.StateGuard;
import com.evlalor.crop.CropInfo;
import com.evlalor.crop.ThumbnailUtil;
import com.evlalor.provider.Sticker;
import com.evlalor.provider.StickerPack;
import com.evlalor.provider.StickerPackManager;
import com.xl.thunder.common.AppContext;
import com.xl.thunder.common.thread.AsyncExecutor;
import com.xl.thunder.common.util.BitmapUtils;
import com.xl.thunder.common.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerPackCreateTask extends StateGuard implements Runnable {

    public static final String TAG = StickerPackDownloadManager.TAG + "." + StickerPackCreateTask.class.getSimpleName();
    /**
     * Set by the caller before run; read only in notifyCallback.
     */
    public StickerPackDownloadManager.DownloadCallback<LocalStickerPackage> callback;
    private File stickerDir;
    private LocalStickerPackage packInfo;
    private File baseDir;
    private StickerPackDownloadManager manager;

    public StickerPackCreateTask(LocalStickerPackage packageInfo) {
        this.packInfo = packageInfo;
        baseDir = ThumbnailUtil.getStickersDir();
        manager = StickerPackDownloadManager.getInstance();
    }

    /**
     * Only sets the done flag; work already under way in run continues, but no report is made once
     * it is set.
     */
    public final void cancel() {
        setDone(true);
    }

    /**
     * Calls onSuccess with the pack info and its folder when a callback is attached and run has
     * set stickerDir.
     */
    final void notifyCallback() {
        StickerPackDownloadManager.DownloadCallback<LocalStickerPackage> callback = this.callback;
        if (callback != null && stickerDir != null) {
            callback.onSuccess(packInfo, stickerDir);
        }
    }

    private void reportSuccess() {
        if (isDone()) {
            return;
        }
        manager.notifyPackCreated(this, true);
    }

    /**
     * Failure is reported on the main thread; the done flag is checked again there because cancel
     * may run in between.
     */
    private void postFailure() {
        if (isDone()) {
            return;
        }
        AsyncExecutor.runOnMainThread(this::reportFailure);
    }

    private void reportFailure() {
        if (isDone()) {
            return;
        }
        manager.notifyPackCreated(this, false);
    }

    @Override
    public void run() {
        List<StickerImage> stickers = packInfo.stickers;
        if (stickers == null || stickers.isEmpty()) {
            postFailure();
            return;
        }
        stickerDir = new File(baseDir, packInfo.folderName);
        if (!stickerDir.exists()) {
            stickerDir.mkdirs();
        }
        boolean hasTrayIcon = false;
        ArrayList<Sticker> newStickers = new ArrayList<>(3);
        final int maxSize = 512;
        for (int col = 0; col < stickers.size(); col++) {
            boolean isCreated = false;
            StickerImage image = stickers.get(col);
            // Names follow the input index, so a failed image leaves a gap, e.g. sticker_0 and
            // sticker_2 with no sticker_1.
            String targetName = "sticker_" + col + ".webp";
            File targetFile = new File(stickerDir, targetName);
            File file = new File(image.path);
            CropInfo cropInfo = image.source;
            // A non-empty url naming an existing file replaces path and forces mode 2, which
            // fit-scales the whole image.
            if (!TextUtils.isEmpty(image.url)) {
                File selected = new File(image.url);
                if (selected.exists()) {
                    file = selected;
                    cropInfo = new CropInfo();
                    cropInfo.height = 2;
                }
            }
            if (file.exists()) {
                Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bm != null) {
                    // Without crop info the image gets mode 1, center crop, with no round clip;
                    // otherwise a copy of the crop info is used.
                    if (cropInfo == null) {
                        cropInfo = new CropInfo();
                        cropInfo.height = 1;
                        cropInfo.width = 0;
                    } else {
                        cropInfo = new CropInfo(cropInfo);
                    }
                    // width 1 asks for a round clip on top of any mode; height picks the mode: 1
                    // center-crops, 2 fit-scales, and anything else uses the stored offsets and
                    // scale.
                    boolean clip = cropInfo.width == 1;
                    Bitmap b;
                    if (cropInfo.height == 1) {
                        // scale to fill the sticker size and crop the center
                        if (bm == null) {
                            b = null;
                        } else if (bm.getWidth() == maxSize && bm.getHeight() == maxSize) {
                            b = bm;
                        } else {
                            Matrix matrix = new Matrix();
                            int scaledWidth = bm.getWidth() * maxSize;
                            int scaledHeight = bm.getHeight() * maxSize;
                            float dy = 0.0F;
                            float scale;
                            float dx;
                            // Scales by the shorter side and centers the longer one; e.g. 1024x768
                            // gives scale 512/768 ≈ 0.667 and dx = (512 - 683) * 0.5 ≈ -85.3,
                            // which (int)(dx + 0.5) turns into -84, cutting equal strips left and
                            // right.
                            if (scaledWidth > scaledHeight) {
                                scale = (float) maxSize / bm.getHeight();
                                dx = (maxSize - bm.getWidth() * scale) * 0.5F;
                            } else {
                                scale = (float) maxSize / bm.getWidth();
                                dy = (maxSize - bm.getHeight() * scale) * 0.5F;
                                dx = 0.0F;
                            }
                            matrix.setScale(scale, scale);
                            matrix.postTranslate((int) (dx + 0.5F), (int) (dy + 0.5F));
                            b = Bitmap.createBitmap(maxSize, maxSize, BitmapUtils.getSafeConfig(bm));
                            TransformationUtils.setAlpha(bm, b);
                            new Canvas(b).drawBitmap(bm, matrix, new Paint(6));
                        }
                        if (clip && b != null) {
                            b = BitmapUtils.createRoundedBitmap(b, 0, 0, 1.0F, true);
                        }
                    } else if (cropInfo.height == 2) {
                        b = BitmapUtils.drawScaled(null, bm, maxSize, maxSize);
                        if (clip && b != null) {
                            b = BitmapUtils.createRoundedBitmap(b, 0, 0, 1.0F, true);
                        }
                    } else {
                        b = BitmapUtils.createRoundedBitmap(bm, cropInfo.offsetX, cropInfo.offsetY,
                                cropInfo.scale, clip);
                    }
                    if (b != null) {
                        // Written at quality 75; isCreated records whether the file was produced,
                        // and only then is the sticker listed.
                        isCreated = ThumbnailUtil.compressBitmap(targetFile, b, 75);
                        b.recycle();
                    } else {
                        bm.recycle();
                    }
                }
            }
            if (isCreated) {
                newStickers.add(new Sticker(targetName, Collections.<String>emptyList()));
            }
            // Tried after each image until one thumbnail succeeds, so the tray comes from the
            // first usable target file.
            if (!hasTrayIcon) {
                hasTrayIcon = ThumbnailUtil.createThumbnail(targetFile, new File(stickerDir, "tray.webp"));
            }

        }

        StickerPack newPackage = StickerPack.create(packInfo.folderName, packInfo.packName, "You", "tray.webp");
        newPackage.setPackageFrom(packInfo.packageFrom, 0);
        newPackage.showFlag = packInfo.showFlag;
        newPackage.setStickers(newStickers);
        // A pack is only built with at least three created stickers; e.g. 5 inputs with 2
        // unreadable still succeed, but 4 with 2 unreadable fail.
        if (newPackage.stickers.size() >= 3) {
            newPackage.fileTotalSize = FileUtils.getFileSize(stickerDir);
            // create sticker pack file
            File dir = stickerDir;
            try {
                String publisher = newPackage.publisher;
                // Falls back to the app name when the pack has no publisher.
                if (TextUtils.isEmpty(publisher)) {
                    Context context = AppContext.Holder.instance.app;
                    publisher = context.getString(R.string.app_name);
                }
                JSONObject jsonObject = newPackage.toJson();
                jsonObject.put("identifier", newPackage.identifier);
                jsonObject.put("publisher", publisher);
                File jsonFile = new File(dir, "contents.json");
                StickerPackDownloadManager.writeStickerPacksJson(jsonFile, jsonObject);
                StickerPackManager.getInstance().loadFromDirectory(dir);
            } catch (JSONException e) {
            }
            // Success is posted only if not cancelled, and reportSuccess checks again on the main
            // thread.
            if (!isDone()) {
                AsyncExecutor.runOnMainThread(this::reportSuccess);
            }
            return;
        }
        postFailure();
    }
}
