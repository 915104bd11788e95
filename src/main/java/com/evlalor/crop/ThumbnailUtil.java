/*
 * Decodes an image file, draws it into a 96 by 96 bitmap and saves the result as WebP, saving
 * again at lower quality if the file is too large. Also builds a prefixed key string from a
 * package id and locates a Stickers folder under the app's OBB directory.
 */
package com.evlalor.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.xl.thunder.common.AppContext;
import com.xl.thunder.common.util.BitmapUtils;

import java.io.File;

public final class ThumbnailUtil {
    public static boolean createThumbnail(File sourceFile, File thumbnailFile) {
        Bitmap source = BitmapFactory.decodeFile(sourceFile.getAbsolutePath());
        if (source == null) {
            return false;
        }

        // drawScaled may return a bitmap other than thumb. In that case thumb is recycled here and
        // scaled is recycled after saving.
        Bitmap thumb = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        Bitmap scaled = BitmapUtils.drawScaled(thumb, source, 96, 96);
        if (scaled != null && thumb != scaled) {
            thumb.recycle();
        }
        if (scaled == null) {
            return false;
        }
        // The first save is at quality 90; compressBitmap may overwrite it at quality 60.
        boolean ret = compressBitmap(thumbnailFile, scaled, 90);
        scaled.recycle();
        // scaled has already been recycled, so source is recycled only when it is a different
        // bitmap; this avoids recycling the same bitmap twice.
        if (source != scaled) {
            source.recycle();
        }
        return ret;
    }

    public static boolean compressBitmap(File file, Bitmap bitmap, int quality) {
        boolean ret = BitmapUtils.saveBitmap(file, bitmap, Bitmap.CompressFormat.WEBP, quality);
        // A file over 102400 bytes, for example 150 KB, is rewritten at quality 60. The second
        // result replaces the first, and its size is not checked again.
        if (ret && file.length() > 100 * 1024) {
            ret = BitmapUtils.saveBitmap(file, bitmap, Bitmap.CompressFormat.WEBP, 60);
        }
        return ret;
    }

    public static String getZipPackageKey(String packageId) {
        return "zip_sticker_package_" + packageId;
    }

    public static File getStickersDir() {
        return new File(AppContext.Holder.instance.app.getObbDir(), "Stickers");
    }
}
