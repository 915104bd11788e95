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

/**
 * The offset is paging state shared by every search made through this instance.
 */
public class GifSearchApi extends BaseApi {
    /**
     * Every request gets this tag in request(), so cancelAll in doSearch also cancels a pending
     * tag fetch.
     */
    private static final String TAG = "d";
    private int offset = 0;

    public GifSearchApi() {
        super(TAG);
    }

    public interface Callback {
        void onCachedGifsLoaded(List<GifItem> list);

        void onError();

        void onGifsLoaded(List<GifItem> list, boolean z);

        void onTagsLoaded(List<String> list);
    }

    public final void fetchTags(Callback callback) {
        AsyncExecutor.execute(() -> requestTags(callback));
    }

    private void requestTags(Callback callback) {
        request(new JsonPostRequest("http://gif-service.example/sticker/giphy/tags", jSONObject -> parseTags(callback, jSONObject), volleyError -> onTagsError(callback, volleyError)));
    }

    private void parseTags(Callback callback, JSONObject jSONObject) {
        JSONArray optJSONArray;
        // A non-zero ret or a missing data array both report onError.
        if (jSONObject.optInt("ret") != 0 || (optJSONArray = jSONObject.optJSONArray("data")) == null) {
            callback.onError();
            return;
        }
        List arrayList = new ArrayList();
        if (optJSONArray != null) {
            for (int i = 0; i < optJSONArray.length(); i++) {
                arrayList.add(optJSONArray.optString(i));
            }
        }
        callback.onTagsLoaded(arrayList);
    }

    private static void onTagsError(Callback callback, VolleyError volleyError) {
        callback.onError();
    }

    public static void loadCachedTags(Callback callback) {
        AsyncExecutor.execute(() -> readCachedTags(callback));
    }

    private static void readCachedTags(Callback callback) {
        // Iterates a copy of the recent keys, so changes to the store during the loop do not
        // affect it.
        GifRecentStore store = GifRecentStore.getInstance();
        ArrayList arrayList;
        synchronized (store) {
            arrayList = new ArrayList(store.recentKeys);
        }
        List arrayList2 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            if (!TextUtils.isEmpty(str)) {
                // fromJson returns null for malformed entries, so the list handed on may contain
                // nulls.
                arrayList2.add(GifItem.fromJson(str));
            }
        }
        callback.onCachedGifsLoaded(arrayList2);
    }

    /**
     * A null callback makes the call a no-op.
     */
    final void searchGifs(boolean reset, Callback callback, String tag) {
        if (callback != null) {
            AsyncExecutor.execute(() -> doSearch(reset, tag, callback));
        }
    }

    private void doSearch(boolean reset, String tag, Callback callback) {
        // A cancelled earlier request never delivers its page, so its items are not added to the
        // offset.
        RequestManager.getRequestQueue().cancelAll(TAG);
        if (reset) {
            // Reset starts again from the first page.
            this.offset = 0;
        }
        Map hashMap = new HashMap();
        hashMap.put("tag", tag);
        hashMap.put("offset", this.offset);
        // Pages hold 9 items; after two full pages the next request asks for offset 18.
        hashMap.put("limit", 9);
        request(new JsonPostRequest(UrlCodec.appendParams("http://gif-service.example/sticker/giphy", hashMap), jSONObject -> parseGifs(callback, reset, jSONObject), volleyError -> onSearchError(callback, volleyError)));
    }

    private void parseGifs(Callback callback, boolean reset, JSONObject jSONObject) {
        if (jSONObject.optInt("ret") != 0) {
            callback.onError();
            return;
        }
        List arrayList = new ArrayList();
        if (jSONObject != null) {
            JSONArray optJSONArray = jSONObject.optJSONArray("data");
            if (optJSONArray != null) {
                for (int i = 0; i < optJSONArray.length(); i++) {
                    JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                    GifItem gifItem = new GifItem();
                    if (optJSONObject != null) {
                        gifItem.giphyId = optJSONObject.optString("giphy_id");
                        gifItem.url = optJSONObject.optString("url");
                        gifItem.title = optJSONObject.optString("title");
                        gifItem.width = optJSONObject.optInt("width", 0);
                        gifItem.height = optJSONObject.optInt("height", 0);
                        gifItem.status = optJSONObject.optInt("status");
                        gifItem.source = optJSONObject.optString("source");
                    }
                    // Entries that are not objects still add an empty item, so they count toward
                    // the offset.
                    arrayList.add(gifItem);
                }
            }
        }
        callback.onGifsLoaded(arrayList, reset);
        // The offset advances only on success; after an error the same page is requested again.
        this.offset += arrayList.size();
    }

    private static void onSearchError(Callback callback, VolleyError volleyError) {
        callback.onError();
    }

    @Override
    public final void request(Request<?> request) {
        request.setTag(TAG);
        super.request(request);
    }
}
