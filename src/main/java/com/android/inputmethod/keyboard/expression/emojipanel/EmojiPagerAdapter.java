/*
 * Supplies one EmojiPageView per category to a ViewPager and reuses pages that were scrolled away.
 * The page whose category has variant 0 is filled from the recent-emoji store instead of from its
 * codes. It is also kept out of the reuse pool, so refreshPrimaryView can reload it in place after
 * new picks.
 */
package com.android.inputmethod.keyboard.expression.emojipanel;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.expression.emoji.EmojiCodeList;

import java.util.ArrayList;

public final class EmojiPagerAdapter
  extends PagerAdapter
{
  /**
   * Both categories and context are set by the panel before the first notifyDataSetChanged;
   * context must be present before any page is created.
   */
  ArrayList<EmojiCodeList> categories;
  Context context;
  // Page showing the recent emojis; it is not recycled.
  private EmojiPageView primaryView;
  private EmojiPanelView.EmojiPanelListener listener;
  /**
   * Pages removed by destroyItem wait here and are refilled by the next instantiateItem, so
   * scrolling back and forth creates few new views.
   */
  private ArrayList<EmojiPageView> recycledViews = new ArrayList<>();

  public EmojiPagerAdapter(EmojiPanelView.EmojiPanelListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final int getCount()
  {
    if (this.categories != null) {
      return this.categories.size();
    }
    return 0;
  }

  @Override
  public final boolean isViewFromObject(View view, Object object)
  {
    // Each page view is itself the key object returned from instantiateItem.
    return view == object;
  }

  @Override
  public final Object instantiateItem(ViewGroup container, int position)
  {
    EmojiPageView pageView;
    if (this.recycledViews.size() > 0) {
      pageView = this.recycledViews.remove(0);
    } else {
      pageView = new EmojiPageView(this.context, this.listener);
    }
    EmojiCodeList category = this.categories.get(position);
    if (category.variant == 0)
    {
      this.primaryView = pageView;
      pageView.setData(RecentEmojiStore.getInstance().getRecentEmojis());
    }
    else
    {
      pageView.setData(category.codes);
    }
    pageView.variant = category.variant;
    container.addView(pageView);
    return pageView;
  }

  @Override
  public final void destroyItem(ViewGroup container, int position, Object object)
  {
    container.removeView((View)object);
    if (object == this.primaryView)
    {
      this.primaryView = null;
      return;
    }
    if ((object instanceof EmojiPageView)) {
      this.recycledViews.add((EmojiPageView)object);
    }
  }

  public final void refreshPrimaryView()
  {
    // Does nothing when the recents page is not currently instantiated.
    if ((this.primaryView != null) && (this.primaryView.variant == 0)) {
      this.primaryView.setData(RecentEmojiStore.getInstance().getRecentEmojis());
    }
  }
}
