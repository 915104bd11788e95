/*
 * Builds the ordered list of emoji categories on a background thread and hands it to a listener.
 * Recents come first, loaded from storage on first use, then people, then a set chosen by whether
 * the device font draws a newer emoji, and emoticons last. The listener runs on the worker thread,
 * so callers must move to the main thread before touching views.
 */
package com.android.inputmethod.keyboard.expression.emojipanel;

import android.content.res.Resources;
import android.graphics.Paint;

import com.android.inputmethod.keyboard.expression.emoji.EmojiCodeList;
import com.android.inputmethod.latin.R;
import com.xl.thunder.common.thread.AsyncExecutor;

import java.util.ArrayList;

public final class EmojiCategoryLoader
{
  public final void loadCategories(Resources resources, OnDataLoadedListener listener)
  {
    // Returns at once; the category list reaches the listener later, on the worker thread.
    AsyncExecutor.execute(() -> buildCategories(resources, listener));
  }

  private void buildCategories(Resources resources, OnDataLoadedListener listener)
  {
    ArrayList<EmojiCodeList> categories = new ArrayList<>();
    RecentEmojiStore recentStore = RecentEmojiStore.getInstance();
    // The loaded flag keeps later builds from rereading storage and overwriting recents picked
    // since the first load.
    if (!recentStore.loaded)
    {
        recentStore.loadRecents();
        recentStore.loaded = true;
    }
    // The recents here are a snapshot copy taken now; the pager rereads the store whenever it
    // fills or refreshes that page.
    categories.add(new EmojiCodeList(RecentEmojiStore.getInstance().getRecentEmojis(), R.drawable.ic_emoji_recents_lxx_light));
    categories.add(new EmojiCodeList(resources.getStringArray(R.array.emoji_eight_smiley_people), 1, R.drawable.ic_emoji_people_lxx_light, true));
    // When the newer glyph renders, the newer category arrays are used and flags are included
    // unconditionally. Otherwise the older arrays are used, and flags appear only if a flag
    // renders as one glyph.
    if (isCheeseEmojiSupported()) {
      categories.add(new EmojiCodeList(resources.getStringArray(R.array.emoji_eight_animals_nature), 9, R.drawable.ic_emoji_nature_lxx_light, true));
      categories.add(new EmojiCodeList(resources.getStringArray(R.array.emoji_eight_food_drink), 10, R.drawable.ic_emoji_food_lxx_light, true));
      categories.add(new EmojiCodeList(resources.getStringArray(R.array.emoji_eight_travel_places), 11, R.drawable.ic_emoji_places_lxx_light, true));
      categories.add(new EmojiCodeList(resources.getStringArray(R.array.emoji_eight_activity), 12, R.drawable.ic_emoji_activity_lxx_light, true));
      categories.add(new EmojiCodeList(resources.getStringArray(R.array.emoji_eight_objects), 13, R.drawable.ic_emoji_objects_lxx_light, true));
      categories.add(new EmojiCodeList(resources.getStringArray(R.array.emoji_eight_symbols), 14, R.drawable.ic_emoji_symbols_lxx_light, true));
      categories.add(new EmojiCodeList(resources.getStringArray(R.array.emoji_flags), 7, R.drawable.ic_emoji_flag_lxx_light, true));
    } else {
      categories.add(new EmojiCodeList(resources.getStringArray(R.array.emoji_objects), 2, R.drawable.ic_emoji_objects_lxx_light, true));
      categories.add(new EmojiCodeList(resources.getStringArray(R.array.emoji_nature), 3, R.drawable.ic_emoji_nature_lxx_light, true));
      categories.add(new EmojiCodeList(resources.getStringArray(R.array.emoji_places), 4, R.drawable.ic_emoji_places_lxx_light, true));
      categories.add(new EmojiCodeList(resources.getStringArray(R.array.emoji_symbols), 5, R.drawable.ic_emoji_symbols_lxx_light, true));
      if (isFlagEmojiSupported()) {
        categories.add(new EmojiCodeList(resources.getStringArray(R.array.emoji_flags), 7, R.drawable.ic_emoji_flag_lxx_light, true));
      }
    }
    categories.add(new EmojiCodeList(resources.getStringArray(R.array.emoji_emoticons), 6, R.drawable.ic_emoji_emoticons_lxx_light, false));
    if (listener != null) {
      listener.onDataLoaded(categories);
    }
  }

  // Checks whether the Swiss flag renders as one glyph; without hasGlyph, compares its width to the penguin's.
  private static boolean isFlagEmojiSupported()
  {
    Paint paint = new Paint();
    try
    {
      return paint.hasGlyph("\ud83c\udde8\ud83c\udded");
    }
    catch (NoSuchMethodError e)
    {
      // Paint.hasGlyph is missing on older platforms, hence the width test. A pair drawn as
      // separate parts is much wider than one emoji: with a penguin width of 40, a flag width of
      // 45 passes (45 < 50) and 80 fails.
      float flagWidth = paint.measureText("\ud83c\udde8\ud83c\udded");
      double penguinWidth = paint.measureText("\ud83d\udc27");
      return flagWidth < penguinWidth * 1.25D;
    }
  }

  // Checks whether the cheese wedge renders; without hasGlyph, compares its width to a missing-glyph character.
  private static boolean isCheeseEmojiSupported()
  {
    Paint paint = new Paint();
    try
    {
      return paint.hasGlyph("\ud83e\uddc0");
    }
    catch (NoSuchMethodError e)
    {
      // Without hasGlyph, a wider advance than the reference character is taken to mean the font
      // has a real glyph.
      return paint.measureText("\ud83e\uddc0") > paint.measureText("\ufffe");
    }
  }

  public interface OnDataLoadedListener
  {
    void onDataLoaded(ArrayList<EmojiCodeList> categories);
  }
}
