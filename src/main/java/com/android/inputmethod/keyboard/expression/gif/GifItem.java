package com.android.inputmethod.keyboard.expression.gif;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only fileName, giphyId, width, height and source survive toJson/fromJson; url, title and status
 * are lost.
 */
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
     * Returns null on malformed JSON. Missing keys become "" for strings and 0 for numbers.
     */
    public static GifItem fromJson(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            GifItem gifItem = new GifItem();
            gifItem.fileName = jSONObject.optString("file_name");
            gifItem.giphyId = jSONObject.optString("giphy_id");
            gifItem.width = jSONObject.optInt("width");
            gifItem.height = jSONObject.optInt("height");
            gifItem.source = jSONObject.optString("source");
            return gifItem;
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
            return null;
        }
    }

    public static String toJson(GifItem gifItem) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("file_name", gifItem.fileName);
            jSONObject.put("giphy_id", gifItem.giphyId);
            jSONObject.put("width", gifItem.width);
            jSONObject.put("height", gifItem.height);
            jSONObject.put("source", gifItem.source);
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
        return jSONObject.toString();
    }

    public final String getLocalPath() {
        // fileName must be non-null, because File(File, String) throws NullPointerException for a
        // null child.
        return new File(GifCache.getStickerDir(), this.fileName).getAbsolutePath();
    }
}
