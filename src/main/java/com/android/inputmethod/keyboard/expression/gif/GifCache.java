/*
 * Saves a chosen GIF as a file in the sticker directory, passes a content URI for it to the
 * sticker sender and records it in the recent list. The work runs on a background thread, and the
 * send is posted back to the main thread. An item that already has a saved file is sent at once.
 * Otherwise the GIF must already be in Fresco's main disk cache, from which it is copied to a file
 * named after its id. If the GIF is not in that cache, nothing happens.
 */
package com.android.inputmethod.keyboard.expression.gif;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.android.inputmethod.keyboard.expression.sticker.StickerSender;
import com.xl.thunder.common.AppContext;
import com.xl.thunder.common.thread.AsyncExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class GifCache {

    public interface CacheListener {
    }

    /**
     * A "sticker_gif" folder under the app's OBB directory. GifItem.getLocalPath resolves file
     * names against it.
     */
    public static File getStickerDir() {
        return new File(AppContext.Holder.instance.app.getObbDir(), "sticker_gif");
    }

    private static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "com.android.inputmethod.latin.ExpressionGifProvider", file);
        }
        return Uri.fromFile(file);
    }

    public final void cacheGif(Context context, GifItem gifItem, CacheListener cacheListener) {
        // Returns at once; the copying and the sending run on AsyncExecutor's background thread.
        AsyncExecutor.execute(() -> cacheGifInternal(gifItem, context, cacheListener));
    }

    private void cacheGifInternal(GifItem gifItem, Context context, CacheListener cacheListener) {
        if (gifItem == null) {
            return;
        }
        // Fast path for items picked from the recent list, whose fileName was stored when they
        // were first saved.
        if (!TextUtils.isEmpty(gifItem.fileName)) {
            File file = new File(gifItem.getLocalPath());
            if (file.exists()) {
                Uri fileUri = getFileUri(context, file);
                AsyncExecutor.runOnMainThread(() -> refreshSticker(fileUri));
                GifRecentStore.getInstance().addRecent(gifItem);
                return;
            }
        }
        // Both values are needed: the url finds the cache entry and the id names the saved file.
        if (!TextUtils.isEmpty(gifItem.url) && !TextUtils.isEmpty(gifItem.giphyId)) {
            String url = gifItem.url;
            File cachedFile = null;
            if (!TextUtils.isEmpty(url)) {
                // Look the GIF up in Fresco's disk cache
                CacheKey encodedCacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setProgressiveRenderingEnabled(true).build(), context);
                if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(encodedCacheKey)) {
                    File resourceFile = ((FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(encodedCacheKey)).getFile();
                    if (resourceFile.exists()) {
                        cachedFile = resourceFile;
                    }
                }
            }
            if (cachedFile != null && cachedFile.exists()) {
                File stickerDir = getStickerDir();
                File stickerFile = new File(stickerDir, gifItem.giphyId + ".gif");
                // The canonical-path check stops an id containing ".." or separators from placing
                // the file outside the sticker directory.
                if (!isInsideDir(stickerDir, stickerFile)) {
                    return;
                }
                // Copy only when no non-empty copy exists yet; a failed copy is removed
                if (stickerFile.exists() && stickerFile.length() > 0) {
                } else if (copyFile(stickerFile, cachedFile) || !stickerFile.exists()) {
                } else {
                    stickerFile.delete();
                }
                if (stickerFile.exists()) {
                    Uri stickerUri = getFileUri(context, stickerFile);
                    AsyncExecutor.runOnMainThread(() -> notifySticker(stickerUri));
                    // fileName is set only once the copy exists, so the stored recent entry can
                    // later take the fast path above.
                    gifItem.fileName = stickerFile.getName();
                    GifRecentStore.getInstance().addRecent(gifItem);
                }
            }
        }
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Adding the separator keeps a sibling folder such as "sticker_gif2" from passing the
            // prefix test.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void refreshSticker(Uri uri) {
        StickerSender.getInstance().send(uri);
    }

    private static void notifySticker(Uri uri) {
        StickerSender.getInstance().send(uri);
    }

    /**
     * Creates missing parent folders and the target file before copying. Returns false on any
     * IOException.
     */
    private static boolean copyFile(File target, File source) {
        try {
            if (target.getParentFile() != null && !target.getParentFile().exists()) {
                target.getParentFile().mkdirs();
            }
            if (!target.exists()) {
                target.createNewFile();
            }
            return copyStream(source, target);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies in 1 KB chunks until read returns 0 or less. On an Exception it closes both streams
     * and returns false; any other Throwable is thrown again after the streams are closed.
     */
    private static boolean copyStream(File source, File target) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(target);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            return false;
        } catch (Throwable t) {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            throw t;
        }
        inputStream.close();
        outputStream.close();
        return true;
    }
}
