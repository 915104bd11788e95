/*
 * Holds one GIF's metadata and converts it to and from the JSON string stored as a recent-list
 * key. Only the file name, id, size and source are stored. An item rebuilt by fromJson therefore
 * has no url, title or status and is shown from its local file.
 */
package com.android.inputmethod.keyboard.expression.gif;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class GifItem {
    public String fileName;
    public String giphyId;
    public int height = 0;
    public String source;
    int status;
    public String title;
    public String url;
    public int width = 0;

    /**
     * Returns null when the string is not valid JSON. Missing keys give "" for strings and 0 for
     * the sizes.
     */
    public static GifItem fromJson(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            GifItem gifItem = new GifItem();
            gifItem.fileName = json.optString("file_name");
            gifItem.giphyId = json.optString("giphy_id");
            gifItem.width = json.optInt("width");
            gifItem.height = json.optInt("height");
            gifItem.source = json.optString("source");
            return gifItem;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(GifItem gifItem) {
        JSONObject json = new JSONObject();
        try {
            json.put("file_name", gifItem.fileName);
            json.put("giphy_id", gifItem.giphyId);
            json.put("width", gifItem.width);
            json.put("height", gifItem.height);
            json.put("source", gifItem.source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The path inside the sticker directory. GifCache checks that this file exists before reusing
     * it.
     */
    public final String getLocalPath() {
        return new File(GifCache.getStickerDir(), this.fileName).getAbsolutePath();
    }
}
