/*
 * Fetches GIF tags and paged search results from a remote service, and loads the recent GIFs saved
 * on the device, reporting each result to a Callback. Every request is tagged with TAG so that a
 * new search can cancel those still pending. offset counts the results received so far, so a
 * search without reset asks for the next page of 9.
 */
package com.android.inputmethod.keyboard.expression.gif;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.xl.thunder.common.thread.AsyncExecutor;
import com.xl.thunder.common.network.api.BaseApi;
import com.xl.thunder.common.net.volley.RequestManager;
import com.xl.thunder.common.net.request.json.JsonPostRequest;
import com.xl.thunder.common.util.UrlCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GifSearchApi extends BaseApi {
    private static final String TAG = "GifSearchApi";
    /**
     * Advanced by each parsed page and set back to 0 when a search asks for a reset.
     */
    private int offset = 0;

    public GifSearchApi() {
        super(TAG);
    }

    public interface Callback {
        void onCachedGifsLoaded(List<GifItem> gifs);

        void onError();

        void onGifsLoaded(List<GifItem> gifs, boolean reloaded);

        void onTagsLoaded(List<String> tags);
    }

    public final void fetchTags(Callback callback) {
        AsyncExecutor.execute(() -> requestTags(callback));
    }

    private void requestTags(Callback callback) {
        request(new JsonPostRequest("http://gif-service.example/sticker/giphy/tags", response -> parseTags(callback, response), error -> onTagsError(callback, error)));
    }

    private void parseTags(Callback callback, JSONObject response) {
        JSONArray data;
        // A non-zero "ret" or a missing "data" array counts as an error.
        if (response.optInt("ret") != 0 || (data = response.optJSONArray("data")) == null) {
            callback.onError();
            return;
        }
        List<String> tags = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                tags.add(data.optString(i));
            }
        }
        callback.onTagsLoaded(tags);
    }

    private static void onTagsError(Callback callback, VolleyError error) {
        callback.onError();
    }

    public static void loadCachedTags(Callback callback) {
        AsyncExecutor.execute(() -> readCachedTags(callback));
    }

    private static void readCachedTags(Callback callback) {
        GifRecentStore store = GifRecentStore.getInstance();
        ArrayList<String> keys;
        // The keys are copied while holding the store's lock, so the loop below works on a
        // snapshot that cannot change during iteration.
        synchronized (store) {
            keys = new ArrayList<>(store.recentKeys);
        }
        List<GifItem> gifs = new ArrayList<>();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (!TextUtils.isEmpty(key)) {
                gifs.add(GifItem.fromJson(key));
            }
        }
        callback.onCachedGifsLoaded(gifs);
    }

    /**
     * Does nothing when callback is null.
     */
    final void searchGifs(boolean reset, Callback callback, String tag) {
        if (callback != null) {
            AsyncExecutor.execute(() -> doSearch(reset, tag, callback));
        }
    }

    private void doSearch(boolean reset, String tag, Callback callback) {
        // Cancels every pending request carrying TAG, tag fetches included, so only the latest
        // search answers.
        RequestManager.getRequestQueue().cancelAll(TAG);
        if (reset) {
            this.offset = 0;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("tag", tag);
        // Example: after two full pages of 9, offset is 18 and the next request asks for results
        // from 18 onward.
        params.put("offset", this.offset);
        params.put("limit", 9);
        request(new JsonPostRequest(UrlCodec.appendParams("http://gif-service.example/sticker/giphy", params), response -> parseGifs(callback, reset, response), error -> onSearchError(callback, error)));
    }

    private void parseGifs(Callback callback, boolean reset, JSONObject response) {
        if (response.optInt("ret") != 0) {
            callback.onError();
            return;
        }
        List<GifItem> gifs = new ArrayList<>();
        if (response != null) {
            JSONArray data = response.optJSONArray("data");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    GifItem gifItem = new GifItem();
                    if (item != null) {
                        gifItem.giphyId = item.optString("giphy_id");
                        gifItem.url = item.optString("url");
                        gifItem.title = item.optString("title");
                        gifItem.width = item.optInt("width", 0);
                        gifItem.height = item.optInt("height", 0);
                        gifItem.status = item.optInt("status");
                        gifItem.source = item.optString("source");
                    }
                    gifs.add(gifItem);
                }
            }
        }
        // offset grows only after the callback, by the number of entries in "data".
        callback.onGifsLoaded(gifs, reset);
        this.offset += gifs.size();
    }

    private static void onSearchError(Callback callback, VolleyError error) {
        callback.onError();
    }

    @Override
    public final void request(Request<?> request) {
        // The tag is set here so that cancelAll(TAG) in doSearch can find every request.
        request.setTag(TAG);
        super.request(request);
    }
}
