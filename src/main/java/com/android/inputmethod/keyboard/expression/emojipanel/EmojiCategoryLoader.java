package com.android.inputmethod.keyboard.expression.emojipanel;

import android.content.res.Resources;
import android.graphics.Paint;

import com.android.inputmethod.keyboard.expression.emoji.EmojiCodeList;
import com.android.inputmethod.latin.R;
import com.xl.thunder.common.thread.AsyncExecutor;

import java.util.ArrayList;

/**
 * Builds the category list on a background thread and calls onDataLoaded on that thread, so a
 * listener must move to the main thread before touching views.
 */
public final class EmojiCategoryLoader
{
  public final void loadCategories(Resources paramResources, OnDataLoadedListener paramOnDataLoadedListener)
  {
    AsyncExecutor.execute(() -> buildCategories(paramResources, paramOnDataLoadedListener));
  }

  private void buildCategories(Resources paramResources, OnDataLoadedListener paramOnDataLoadedListener)
  {
    ArrayList<EmojiCodeList> localArrayList = new ArrayList<>();
    RecentEmojiStore localRecentEmojiStore = RecentEmojiStore.getInstance();
    // Recents are read from preferences once per process; later loads use the in-memory deque,
    // which may hold picks not saved yet.
    if (!localRecentEmojiStore.loaded)
    {
        localRecentEmojiStore.loadRecents();
        localRecentEmojiStore.loaded = true;
    }
    // Recents must stay at index 0: EmojiPanelView treats page 0 as recents and selects index 1
    // when it is empty.
    localArrayList.add(new EmojiCodeList(RecentEmojiStore.getInstance().getRecentEmojis(), R.drawable.ic_emoji_recents_lxx_light));
    localArrayList.add(new EmojiCodeList(paramResources.getStringArray(R.array.emoji_eight_smiley_people), 1, R.drawable.ic_emoji_people_lxx_light, true));
    // With the newer glyph, the newer arrays (variants 9 to 14) plus flags are used; otherwise the
    // older arrays (2 to 5), with flags only if they render.
    if (isCheeseEmojiSupported()) {
      localArrayList.add(new EmojiCodeList(paramResources.getStringArray(R.array.emoji_eight_animals_nature), 9, R.drawable.ic_emoji_nature_lxx_light, true));
      localArrayList.add(new EmojiCodeList(paramResources.getStringArray(R.array.emoji_eight_food_drink), 10, R.drawable.ic_emoji_food_lxx_light, true));
      localArrayList.add(new EmojiCodeList(paramResources.getStringArray(R.array.emoji_eight_travel_places), 11, R.drawable.ic_emoji_places_lxx_light, true));
      localArrayList.add(new EmojiCodeList(paramResources.getStringArray(R.array.emoji_eight_activity), 12, R.drawable.ic_emoji_activity_lxx_light, true));
      localArrayList.add(new EmojiCodeList(paramResources.getStringArray(R.array.emoji_eight_objects), 13, R.drawable.ic_emoji_objects_lxx_light, true));
      localArrayList.add(new EmojiCodeList(paramResources.getStringArray(R.array.emoji_eight_symbols), 14, R.drawable.ic_emoji_symbols_lxx_light, true));
      localArrayList.add(new EmojiCodeList(paramResources.getStringArray(R.array.emoji_flags), 7, R.drawable.ic_emoji_flag_lxx_light, true));
    } else {
      localArrayList.add(new EmojiCodeList(paramResources.getStringArray(R.array.emoji_objects), 2, R.drawable.ic_emoji_objects_lxx_light, true));
      localArrayList.add(new EmojiCodeList(paramResources.getStringArray(R.array.emoji_nature), 3, R.drawable.ic_emoji_nature_lxx_light, true));
      localArrayList.add(new EmojiCodeList(paramResources.getStringArray(R.array.emoji_places), 4, R.drawable.ic_emoji_places_lxx_light, true));
      localArrayList.add(new EmojiCodeList(paramResources.getStringArray(R.array.emoji_symbols), 5, R.drawable.ic_emoji_symbols_lxx_light, true));
      if (isFlagEmojiSupported()) {
        localArrayList.add(new EmojiCodeList(paramResources.getStringArray(R.array.emoji_flags), 7, R.drawable.ic_emoji_flag_lxx_light, true));
      }
    }
    // Emoticons are always the last category in either set.
    localArrayList.add(new EmojiCodeList(paramResources.getStringArray(R.array.emoji_emoticons), 6, R.drawable.ic_emoji_emoticons_lxx_light, false));
    // With a null listener the list is built and discarded.
    if (paramOnDataLoadedListener != null) {
      paramOnDataLoadedListener.onDataLoaded(localArrayList);
    }
  }

  // Checks whether the Swiss flag renders as one glyph; without hasGlyph, compares its width to the penguin's.
  private static boolean isFlagEmojiSupported()
  {
    Paint localPaint = new Paint();
    try
    {
      // Where Paint.hasGlyph does not exist it throws NoSuchMethodError, and the width comparison
      // below is used.
      return localPaint.hasGlyph("\ud83c\udde8\ud83c\udded");
    }
    catch (NoSuchMethodError localNoSuchMethodError)
    {
      float f1 = localPaint.measureText("\ud83c\udde8\ud83c\udded");
      double d = localPaint.measureText("\ud83d\udc27");
      Double.isNaN(d);
      // Supported only when narrower than 1.25 times the reference width, e.g. a 32 px reference
      // requires under 40 px.
      return f1 < d * 1.25D;
    }
  }

  // Checks whether the cheese wedge renders; without hasGlyph, compares its width to a missing-glyph character.
  private static boolean isCheeseEmojiSupported()
  {
    Paint localPaint = new Paint();
    try
    {
      return localPaint.hasGlyph("\ud83e\uddc0");
    }
    catch (NoSuchMethodError localNoSuchMethodError)
    {
      // Must be strictly wider than the reference; equal widths count as unsupported.
      return localPaint.measureText("\ud83e\uddc0") > localPaint.measureText("\ufffe");
    }
  }

  public static abstract interface OnDataLoadedListener
  {
    public abstract void onDataLoaded(ArrayList<EmojiCodeList> paramArrayList);
  }
}
