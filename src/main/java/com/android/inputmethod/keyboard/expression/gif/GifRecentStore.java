/*
 * Holds the recently sent GIFs as JSON strings from GifItem.toJson, most recent first and capped
 * at 20, and writes them to preferences as one JSON array. GifPanelView fills recentKeys directly
 * when it loads and calls saveAsync when it is hidden.
 */
package com.android.inputmethod.keyboard.expression.gif;

import com.xl.thunder.common.AppContext;
import com.xl.thunder.common.thread.AsyncExecutor;
import com.xl.thunder.common.util.PrefsHelper;

import java.util.ArrayDeque;

import org.json.JSONArray;

public final class GifRecentStore
{
    private static GifRecentStore instance;
    private final int maxRecent = 20;
    PrefsHelper storage = new PrefsHelper(AppContext.Holder.instance.app, "name_expression_gif_recent");
    ArrayDeque<String> recentKeys = new ArrayDeque<>();

    private GifRecentStore()
    {

    }

    public static synchronized GifRecentStore getInstance()
    {
        if (instance == null)
        {
            instance = new GifRecentStore();
        }
        return instance;
    }

    /**
     * A repeated GIF moves to the front, so entries stay unique. When 20 are stored, adding a new
     * one drops the oldest from the tail.
     */
    public synchronized void addRecent(GifItem gifItem)
    {
        String key = GifItem.toJson(gifItem);
        if (recentKeys.contains(key))
        {
            recentKeys.remove(key);
        }
        recentKeys.addFirst(key);
        while (recentKeys.size() > maxRecent)
        {
            recentKeys.removeLast();
        }
    }

    public void saveAsync()
    {
        AsyncExecutor.execute(this::save);
    }

    private synchronized void save()
    {
        // An empty list is not written, so the array saved earlier stays in storage.
        if (!recentKeys.isEmpty())
        {
            JSONArray jsonArray = new JSONArray();
            for (String key : recentKeys)
            {
                jsonArray.put(key);
            }
            String keys = jsonArray.toString();
            storage.putString("key_gif_recent", keys);
        }
    }

}
