package com.evlalor.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Sticker image URIs of this app's provider, and the packs it serves.
 */
public final class StickerUriHelper {
  private StickerUriHelper() {
  }

  public static Uri getStickerUri(String identifier, String fileName) {
    return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
        .authority(StickerContentProvider.AUTHORITY)
        .appendPath("stickers_asset").appendPath(identifier).appendPath(fileName)
        .build();
  }

  /** A copy of the packs that the store holds. */
  public static ArrayList<StickerPack> getStickerPacks(Context context) {
    return new ArrayList<>(StickerPackManager.getInstance().loadPacks(context));
  }
}
