/*
 * Keeps recently picked emojis in memory as a deque, newest first, and persists them as a JSON
 * array string in preferences. The panel edits the deque directly while holding this object's
 * lock, the same lock the synchronized read, load and save methods take. Readers get copies.
 */
package com.android.inputmethod.keyboard.expression.emojipanel;

import android.text.TextUtils;

import com.xl.thunder.common.AppContext;
import com.xl.thunder.common.thread.AsyncExecutor;
import com.xl.thunder.common.util.PrefsHelper;

import java.util.ArrayDeque;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class RecentEmojiStore
{
  private static RecentEmojiStore instance;
  ArrayDeque<String> recentEmojis = new ArrayDeque<>();
  boolean loaded = false;
  private PrefsHelper preferences = new PrefsHelper(AppContext.Holder.instance.app, "expression_emoji_recent_name");

  private RecentEmojiStore() {}

  public static RecentEmojiStore getInstance()
  {
    if (instance == null) {
      instance = new RecentEmojiStore();
    }
    return instance;
  }

  public final synchronized ArrayList<String> getRecentEmojis()
  {
    // Returns a copy, so callers can iterate without holding the lock.
    return new ArrayList<>(recentEmojis);
  }

  final synchronized void loadRecents()
  {
    recentEmojis.clear();
    String saved = preferences.getString("expression_emoji_recent_key", "");
    if (!TextUtils.isEmpty(saved)) {
      try
      {
        JSONArray jsonArray = new JSONArray(saved);
        for (int i = 0; i < jsonArray.length(); i++) {
          recentEmojis.addLast(jsonArray.getString(i));
        }
        // On a parse error, entries read before the failing one are kept.
        return;
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
  }

  public final void saveRecentsAsync()
  {
    AsyncExecutor.execute(this::saveRecents);
  }

  private synchronized void saveRecents()
  {
    // An empty deque writes nothing, so whatever was stored before stays.
    if (!recentEmojis.isEmpty())
    {
      JSONArray jsonArray = new JSONArray();
      for (String emoji : recentEmojis)
      {
        jsonArray.put(emoji);
      }
      preferences.putString("expression_emoji_recent_key", jsonArray.toString());
    }
  }
}
