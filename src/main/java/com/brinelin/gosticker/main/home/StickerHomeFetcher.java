/*
 * Loads sticker packs for the home tabs from two sources: paged results from a remote search
 * endpoint, and local packs filtered by tab type. The public entry points hand their work to
 * AsyncExecutor. Results come back on the worker thread through the single Callback in the public
 * fetcher field, and nothing is delivered while that field is null. The paging offset is shared
 * state: requestPage and onResponse are synchronized on the fetcher, a reload resets the offset to
 * zero, and each parsed page advances it by the number of packs received.
 */
package com.brinelin.gosticker.main.home;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.brinelin.gosticker.model.sticker.NetStickerPackageInfo;
import com.brinelin.gosticker.xlui.net.UiBaseNetDataFetcher;
import com.evlalor.provider.PackChecker;
import com.evlalor.provider.StickerPack;
import com.evlalor.provider.StickerPackManager;
import com.evlalor.provider.StickerUriHelper;
import com.xl.thunder.common.AppContext;
import com.xl.thunder.common.net.request.json.JsonPostRequest;
import com.xl.thunder.common.thread.AsyncExecutor;
import com.xl.thunder.common.util.UrlCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerHomeFetcher extends UiBaseNetDataFetcher {
  private static final String TAG = "StickerHomeFetcher";

  /**
   * pageSize is sent as limit, and offset counts packs received so far, not pages.
   */
  private final int pageSize = 20;
  private int offset = 0;

  public StickerHomeFetcher() {
    super(TAG);
  }

  public final void refresh(final boolean force, final String type) {
    AsyncExecutor.execute(() -> refreshInternal(force, type));
  }

  /**
   * A first load reloads the pack manager and starts a fresh local filter, itself async, before
   * requesting the remote page from offset zero; later loads only fetch the next page.
   */
  private void refreshInternal(boolean isFirst, String type) {
    if (isFirst) {
      StickerPackManager.getInstance().reload(AppContext.Holder.instance.app);
      filterLocal(AppContext.Holder.instance.app, type);
    }
    requestPage(isFirst, null);
  }

  public final void search(final String tag) {
    AsyncExecutor.execute(() -> requestSearch(true, tag));
  }

  private void requestSearch(boolean first, String tag) {
    requestPage(first, tag);
  }

  /**
   * Example: after two full pages the offset is 40, so a non-reload call sends limit 20 and offset
   * 40, while a reload sends offset 0. The tag is added as text only when it is non-empty.
   */
  private synchronized void requestPage(boolean reload, String tag) {
    if (reload) {
      offset = 0;
    }

    HashMap<String, Object> map = new HashMap<>();
    map.put("limit", pageSize);
    map.put("offset", offset);
    if (!TextUtils.isEmpty(tag)) {
      map.put("text", tag);
    }
    String url = UrlCodec.appendParams("http://api.example/sticker/search", map);
    JsonPostRequest request =
        new JsonPostRequest(
            url, response -> onResponse(reload, response), error -> onError(reload, error));
    request(request);
  }

  private synchronized void onResponse(boolean reload, JSONObject response) {
    int ret = response.optInt("ret");
    ArrayList<NetStickerPackageInfo> homeArray = null;
    // Only ret 0 is parsed. Any other ret, or a JSONException, reports an error with a null list.
    if (ret == 0) {
      try {
        JSONArray data = response.getJSONArray("data");
        homeArray = NetStickerPackageInfo.fromJsonArray(data);
        offset += homeArray.size();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    if (fetcher != null) {
      fetcher.onPageLoaded(homeArray, ret != 0 || homeArray == null, reload);
    }
  }

  /**
   * Any network error is reported as a failed page with no packs, and the offset is left
   * unchanged.
   */
  private void onError(boolean reload, VolleyError error) {
    if (fetcher != null) {
      fetcher.onPageLoaded(null, true, reload);
    }
  }

  public final void filterLocal(Context context, final String type) {
    AsyncExecutor.execute(() -> filterStickers(context, type));
  }

  /**
   * Each local pack's isFeatured is overwritten with whether the pack has been added, then kept by
   * type. "create" keeps photo-created packs not yet added, "mine" keeps added packs of any
   * origin, and "feature" keeps packs not added that were not photo-created. A null or unknown
   * type yields an empty list, which is still delivered.
   */
  private void filterStickers(Context context, final String type) {
    ArrayList<StickerPack> stickerPacks = new ArrayList<>();
    List<StickerPack> allStickerPacks = StickerUriHelper.getStickerPacks(context);
    for (StickerPack pack : allStickerPacks) {
      pack.isFeatured = PackChecker.isPackAdded(context, pack.identifier);
      if (type != null
          && type.equals("create")
          && pack.packageFrom.equals("from_photo_create")
          && !pack.isFeatured) {
        stickerPacks.add(pack);
      } else if (type != null && type.equals("mine") && pack.isFeatured) {
        stickerPacks.add(pack);
      } else if (type != null
          && type.equals("feature")
          && !pack.isFeatured
          && !pack.packageFrom.equals("from_photo_create")) {
        stickerPacks.add(pack);
      }
    }
    if (fetcher != null) {
      fetcher.onLocalLoaded(stickerPacks);
    }
  }

  public interface Callback {
    void onPageLoaded(ArrayList<NetStickerPackageInfo> packages, boolean error, boolean first);

    void onLocalLoaded(ArrayList<StickerPack> stickerPacks);
  }

  public Callback fetcher;
}
