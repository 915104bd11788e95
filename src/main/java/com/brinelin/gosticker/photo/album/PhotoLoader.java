/*
 * Gathers image entries from two sources through tasks handed to AsyncExecutor: a MediaStore query
 * of external images and a folder scan by FolderScanner. Each source builds its own list of
 * StickerImage and passes it to the same listener separately. A caller therefore gets two
 * callbacks, one per source, and the same image may appear in both lists.
 */
package com.brinelin.gosticker.photo.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.brinelin.gosticker.model.sticker.StickerImage;
import com.brinelin.gosticker.photo.folder.Folder;
import com.brinelin.gosticker.photo.folder.FolderScanner;
import com.xl.thunder.common.thread.AsyncExecutor;

import java.util.ArrayList;

public final class PhotoLoader {
    private static final Uri externalImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private static void queryMediaStore(Context context, OnLoadListener listener) {
        ContentResolver cr = context.getContentResolver();
        // A null projection requests every column; the name and path are then looked up by column
        // index on each row.
        Cursor cursor = cr.query(externalImageUri, null, null, null, null);
        ArrayList<StickerImage> photos = new ArrayList<>();
        // Without a media store there is no cursor, and no photo from it.
        while (cursor != null && cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            photos.add(new StickerImage(name, path));
        }
        if (cursor != null) {
            // The cursor is closed before the callback, so it is released no matter what the
            // listener does with the list.
            cursor.close();
        }
        if (listener != null) {
            listener.onLoad(photos);
        }
    }

    private static void loadFolders(OnLoadListener listener) {
        // With no listener the folder scan is skipped entirely, since its result would have
        // nowhere to go.
        if (listener != null) {
            ArrayList<StickerImage> photos = new ArrayList<>();
            for (Folder folder : FolderScanner.getFolders()) {
                photos.addAll(folder.images);
            }
            listener.onLoad(photos);
        }
    }

    // Loads from the media store and from a folder scan in parallel; the listener is called once per source.
    public static void load(Context context, OnLoadListener listener) {
        AsyncExecutor.execute(() -> queryMediaStore(context, listener));
        AsyncExecutor.execute(() -> loadFolders(listener));
    }

    public interface OnLoadListener {
        void onLoad(ArrayList<StickerImage> list);
    }
}
