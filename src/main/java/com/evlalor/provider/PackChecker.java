package com.evlalor.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks the messaging app whether it has taken one of this app's packs. No answer means no.
 */
public final class PackChecker {
  private PackChecker() {
  }

  public static boolean isPackAdded(Context context, String identifier) {
    Uri uri = new Uri.Builder().scheme("content")
        .authority("com.whatsapp.provider.sticker_whitelist_check")
        .appendPath("is_whitelisted")
        .appendQueryParameter("authority", StickerContentProvider.AUTHORITY)
        .appendQueryParameter("identifier", identifier)
        .build();
    try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
      return cursor != null && cursor.moveToFirst()
          && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
    } catch (RuntimeException e) {
      return false;
    }
  }
}
