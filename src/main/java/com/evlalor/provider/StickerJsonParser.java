package com.evlalor.provider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a contents.json, as StickerPack.toJson writes its packs, into StickerPacks of the given
 * source type. Bad input is reported as IllegalStateException, read errors as IOException.
 */
final class StickerJsonParser {
  private StickerJsonParser() {
  }

  static List<StickerPack> parse(InputStream in, int type) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int read;
    while ((read = in.read(buffer)) > 0) {
      bytes.write(buffer, 0, read);
    }
    try {
      JSONObject root = new JSONObject(bytes.toString("UTF-8"));
      JSONArray packArray = root.getJSONArray("sticker_packs");
      List<StickerPack> packs = new ArrayList<>();
      for (int i = 0; i < packArray.length(); i++) {
        JSONObject json = packArray.getJSONObject(i);
        StickerPack pack = new StickerPack(json.getString("identifier"), json.getString("name"),
            json.getString("publisher"), json.getString("tray_image_file"),
            json.optString("publisher_email"), json.optString("publisher_website"),
            json.optString("privacy_policy_website"), json.optString("license_agreement_website"), type);
        pack.storeLink = root.optString("android_play_store_link");
        pack.packageLink = root.optString("ios_app_store_link");
        pack.setPackageFrom(json.optString("package_from"), type);
        pack.showFlag = json.optInt("show_flag", pack.showFlag);
        pack.fileTotalSize = json.optLong("file_total_size");
        pack.packageId = json.optString("package_id");
        JSONArray stickerArray = json.getJSONArray("stickers");
        List<Sticker> stickers = new ArrayList<>();
        for (int j = 0; j < stickerArray.length(); j++) {
          JSONObject sticker = stickerArray.getJSONObject(j);
          List<String> emojis = new ArrayList<>();
          JSONArray emojiArray = sticker.optJSONArray("emojis");
          for (int k = 0; emojiArray != null && k < emojiArray.length(); k++) {
            emojis.add(emojiArray.getString(k));
          }
          stickers.add(new Sticker(sticker.getString("image_file"), emojis));
        }
        pack.setStickers(stickers);
        packs.add(pack);
      }
      return packs;
    } catch (JSONException e) {
      throw new IllegalStateException("malformed contents.json: " + e.getMessage(), e);
    }
  }
}
