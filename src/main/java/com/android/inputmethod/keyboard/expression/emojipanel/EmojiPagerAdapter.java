package com.android.inputmethod.keyboard.expression.emojipanel;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.expression.emoji.EmojiCodeList;

import java.util.ArrayList;

/**
 * One EmojiPageView per category. Pages the pager removes are pooled and reused by
 * instantiateItem, except the recents page.
 */
public final class EmojiPagerAdapter
  extends PagerAdapter
{
  ArrayList<EmojiCodeList> categories;
  Context context;
  // Page showing the recent emojis; it is not recycled.
  private EmojiPageView primaryView;
  private EmojiPanelView.EmojiPanelListener listener;
  private ArrayList<EmojiPageView> recycledViews = new ArrayList<>();

  public EmojiPagerAdapter(EmojiPanelView.EmojiPanelListener paramEmojiPanelListener)
  {
    this.listener = paramEmojiPanelListener;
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
  public final boolean isViewFromObject(View paramView, Object paramObject)
  {
    // instantiateItem returns the page view itself as the key object.
    return paramView == paramObject;
  }

  @Override
  public final Object instantiateItem(ViewGroup paramViewGroup, int paramInt)
  {
    EmojiPageView localEmojiPageView;
    // Reuses the oldest pooled page; its data and variant are overwritten below.
    if (this.recycledViews.size() > 0) {
      localEmojiPageView = this.recycledViews.remove(0);
    } else {
      localEmojiPageView = new EmojiPageView(this.context, this.listener);
    }
    EmojiCodeList localEmojiCodeList = this.categories.get(paramInt);
    // Variant 0 is the recents page: it reads the current recents from RecentEmojiStore rather
    // than codes, which were copied when the categories were built.
    if (localEmojiCodeList.variant == 0)
    {
      this.primaryView = localEmojiPageView;
      localEmojiPageView.setData(RecentEmojiStore.getInstance().getRecentEmojis());
    }
    else
    {
      localEmojiPageView.setData(localEmojiCodeList.codes);
    }
    localEmojiPageView.variant = localEmojiCodeList.variant;
    paramViewGroup.addView(localEmojiPageView);
    return localEmojiPageView;
  }

  @Override
  public final void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
  {
    paramViewGroup.removeView((View)paramObject);
    // The recents page is not pooled, so primaryView never points at a page showing another
    // category.
    if (paramObject == this.primaryView)
    {
      this.primaryView = null;
      return;
    }
    if ((paramObject instanceof EmojiPageView)) {
      this.recycledViews.add((EmojiPageView)paramObject);
    }
  }

  public final void refreshPrimaryView()
  {
    // Does nothing while the recents page is not instantiated.
    if ((this.primaryView != null) && (this.primaryView.variant == 0)) {
      this.primaryView.setData(RecentEmojiStore.getInstance().getRecentEmojis());
    }
  }
}
