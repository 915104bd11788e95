/*
 * Home tab that reuses the fragment_home layout, loads no data and forwards taps on the inherited
 * downloadView to an optional MineClickListener.
 */
package com.brinelin.gosticker.main.home.mine;

import android.view.View;

import com.brinelin.gosticker.main.home.StickerHomeFetcher;
import com.brinelin.gosticker.main.home.base.BaseHomeFragment;
import com.brinelin.gosticker.main.home.base.HomeAdapter;
import com.brinelin.gosticker.main.home.tracking.HomeTrackListener;
import com.brinelin.gosticker.main.home.tracking.HomeTracker;
import com.whatsapp.sticker.keyboard.R;

public class MineFragment extends BaseHomeFragment {

  public interface MineClickListener {
    void onMineClick();
  }

  /**
   * Public no-argument constructor needed when the system recreates the fragment.
   */
  public MineFragment() {
  }

  /**
   * Public and unset by default; while null, taps on downloadView do nothing.
   */
  public MineClickListener clickListener;

  @Override public int getLayoutId() {
    return R.layout.fragment_home;
  }

  @Override public String getTabId() {
    return "mine";
  }

  @Override public StickerHomeFetcher createFetcher() {
    return new StickerHomeFetcher();
  }

  @Override public void initViews(View rootView) {
    // downloadView is declared in BaseHomeFragment and must be non-null by the time initViews
    // runs.
    downloadView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (clickListener != null) {
          clickListener.onMineClick();
        }
      }
    });
  }

  @Override public HomeAdapter createAdapter() {
    // The adapter tag and the listener tag are both "mine", matching getTabId, so topic clicks
    // report this tab.
    return new HomeAdapter(this, new HomeTrackListener() {
      @Override
      public void onTrack(String id, String title, String size, String type, boolean isAdd,
          String clickId) {
        HomeTracker.trackTopicClick(getTag(), id, title, size, type, isAdd, clickId);
      }

      @Override public String getTag() {
        return "mine";
      }
    }, "mine");
  }

  /**
   * Empty, so this tab never fetches content through its fetcher.
   */
  @Override public void loadData(boolean isFirstLoad, String connectType) {

  }

}
