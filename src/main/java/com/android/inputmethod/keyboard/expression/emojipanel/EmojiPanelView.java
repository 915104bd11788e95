/*
 * Hosts the emoji keyboard panel: a ViewPager of emoji pages, a horizontal strip of category icons
 * and a delete button. The constructor wires both widgets to one listener and starts the
 * asynchronous category load. Once categories arrive on the main thread, both adapters are filled
 * and the panel opens on recents, or on the next page if recents are empty. Picking an emoji
 * commits it to the current input connection and moves it to the front of the shared recents,
 * which are saved whenever the panel stops being visible.
 */
package com.android.inputmethod.keyboard.expression.emojipanel;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.inputmethod.customtheme.ThemeManager;
import com.android.inputmethod.customtheme.model.IconFilterColorSet;
import com.android.inputmethod.keyboard.expression.emoji.EmojiCodeList;
import com.android.inputmethod.keyboard.expression.util.ShelterHelper;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.R;
import com.xl.thunder.common.util.CollectionUtils;
import com.xl.thunder.common.thread.AsyncExecutor;
import com.xl.thunder.common.util.DimenUtils;

import java.util.ArrayList;

public final class EmojiPanelView
  extends RelativeLayout
{
  private ArrayList<EmojiCodeList> categories = new ArrayList<>();
  EmojiPagerAdapter pagerAdapter;
  private EmojiCategoryLoader categoryLoader;
  ViewPager viewPager;
  private RecyclerView categoryRecycler;
  private CategoryAdapter categoryAdapter;
  // Set when an emoji was picked on the recents page; the page is refreshed once the user leaves it.
  boolean scrollToTopPending = false;
  private EmojiPanelListener listener;
  
  public EmojiPanelView(Context context)
  {
    super(context);
    LayoutInflater.from(getContext()).inflate(R.layout.layout_exoresion_emoji_view, this);
    // Shared by the category strip, which reports taps, and by every emoji page, which reports
    // picks.
    this.listener = new EmojiPanelListener() {
      @Override
      public final void onCategorySelected(int index) {
        // Setting the pager item also fires onPageSelected, which selects the same index again and
        // scrolls the strip to it.
        categoryAdapter.setSelectedIndex(index);
        EmojiPanelView.this.setBottomCatalogSelected(index);
      }
      
      @Override
      public final void onEmojiSelected(String emoji)
      {
        RecentEmojiStore recentStore = RecentEmojiStore.getInstance();
        // Locks on the store, the same monitor its synchronized methods use, so this edit cannot
        // interleave with a snapshot or a save running on another thread.
        synchronized (recentStore) {
          // Removing and then re-adding moves a repeated pick to the front instead of duplicating
          // it. With 32 entries already present, a new pick drops the oldest, so the deque never
          // exceeds 32.
          if (recentStore.recentEmojis.contains(emoji)) {
            recentStore.recentEmojis.remove(emoji);
          }
          recentStore.recentEmojis.addFirst(emoji);
          while (recentStore.recentEmojis.size() > 32) {
            recentStore.recentEmojis.removeLast();
          }
        }
        InputMethodService ime = LatinIME.getInstance();
        if (ime != null) {
          ime.getCurrentInputConnection().commitText(emoji, 1);
        }
        // Off page 0 the recents page can be refreshed immediately, which also clears any deferral
        // left from an earlier pick.
        if (viewPager.getCurrentItem() != 0)
        {
          scrollToTopPending = false;
          pagerAdapter.refreshPrimaryView();
          return;
        }
        scrollToTopPending = true;
      }
    };
    this.pagerAdapter = new EmojiPagerAdapter(this.listener);
    this.viewPager = findViewById(R.id.view_pager);
    this.viewPager.setPageMargin(DimenUtils.dpToPx(8.0F));
    this.viewPager.setOffscreenPageLimit(1);
    this.viewPager.setAdapter(this.pagerAdapter);
    this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      @Override
      public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
      
      @Override
      public final void onPageSelected(int position)
      {
        categoryAdapter.setSelectedIndex(position);
        // Leaving page 0 performs the refresh that onEmojiSelected deferred.
        if (position != 0) {
          if (scrollToTopPending)
          {
            scrollToTopPending = false;
            pagerAdapter.refreshPrimaryView();
          }
        }
        categoryRecycler.scrollToPosition(position);
      }
      
      @Override
      public final void onPageScrollStateChanged(int state) {}
    });
    this.categoryAdapter = new CategoryAdapter(getContext(), this.listener);
    this.categoryRecycler = findViewById(R.id.category_rec);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    this.categoryRecycler.setLayoutManager(layoutManager);
    this.categoryRecycler.setAdapter(this.categoryAdapter);
    ImageView deleteView = findViewById(R.id.delete_img);
    DeleteKeyTouchListener deleteListener = new DeleteKeyTouchListener();
    LatinIME latinIME = LatinIME.getInstance();
    // Without a running IME instance, the delete button gets no touch handling.
    if (latinIME != null)
    {
      deleteListener.keyboard = latinIME;
      deleteView.setOnTouchListener(deleteListener);
    }
    IconFilterColorSet iconFilterColorSet = ThemeManager.getInstance().getIconFilterColorSet();
    // Same rule as the category icons: a color of 0 means no tint.
    if ((iconFilterColorSet != null) && (iconFilterColorSet.iconFilterColor != 0)) {
      deleteView.setColorFilter(iconFilterColorSet.iconFilterColor);
    }
    this.categoryLoader = new EmojiCategoryLoader();
    this.categoryLoader.loadCategories(getResources(), this::onCategoriesLoaded);
    ShelterHelper.attach(findViewById(R.id.shelter_view));
  }
  
  /**
   * Indexes past the loaded categories are ignored, so calls made before categories arrive do
   * nothing.
   */
  private void setBottomCatalogSelected(int index)
  {
    if (index < this.categories.size()) {
      this.viewPager.setCurrentItem(index, false);
    }
  }
  
  private void onCategoriesLoaded(ArrayList<EmojiCodeList> loadedCategories)
  {
    // The loader calls back on its worker thread, so view and adapter updates are posted to the
    // main thread.
    AsyncExecutor.runOnMainThread(() -> applyCategories(loadedCategories));
  }
  
  @Override
  protected final void onVisibilityChanged(View changedView, int visibility)
  {
    super.onVisibilityChanged(changedView, visibility);
    // Each hide starts a background save of the recents.
    if (visibility != View.VISIBLE) {
      RecentEmojiStore.getInstance().saveRecentsAsync();
    }
  }
  
  private void applyCategories(ArrayList<EmojiCodeList> loadedCategories)
  {
    // An empty or missing result leaves the panel as it was.
    if ((this.pagerAdapter == null) || (CollectionUtils.isEmpty(loadedCategories))) {
      return;
    }
    this.categories.clear();
    this.categories.addAll(loadedCategories);

    // The pager adapter keeps the loaded list itself, while the strip shares this panel's copy.
    // Both hold the same categories in the same order, so page index and icon index match.
    this.pagerAdapter.categories = loadedCategories;
    this.pagerAdapter.context = getContext();
    this.pagerAdapter.notifyDataSetChanged();
    if (CollectionUtils.isEmpty(this.categories)) {
      return;
    }
    this.categoryAdapter.categories = this.categories;
    this.categoryAdapter.notifyDataSetChanged();
    // Skip the recents page when it has nothing to show.
    setBottomCatalogSelected((this.categories.size() > 0) && (CollectionUtils.isEmpty(this.categories.get(0).codes)) ? 1 : 0);
  }
  
  public interface EmojiPanelListener
  {
    void onCategorySelected(int index);
    
    void onEmojiSelected(String emoji);
  }
}
