/*
 * Sets up the home tab whose id, tracking tag and load type are all the string "feature". It gives
 * the base fragment a fetcher, an adapter that reports topic clicks under that tag, and the
 * pull-to-refresh, load-more and retry actions, all of which call loadData.
 */
package com.brinelin.gosticker.main.home;

import android.view.View;

import com.brinelin.gosticker.main.home.base.BaseHomeFragment;
import com.brinelin.gosticker.main.home.base.HomeAdapter;
import com.brinelin.gosticker.main.home.tracking.HomeTrackListener;
import com.brinelin.gosticker.main.home.tracking.HomeTracker;
import com.whatsapp.sticker.keyboard.R;

public class FeatureHomeFragment extends BaseHomeFragment {
  @Override
  public final StickerHomeFetcher createFetcher() {
    // The fetcher queues an unfiltered search as soon as it is built, because an empty tag adds no
    // text parameter, so the first remote page is requested from onCreate before any view exists.
    StickerHomeFetcher fetcher = new StickerHomeFetcher();
    fetcher.search("");
    return fetcher;
  }

  @Override
  public final void initViews(View container) {
    // A pull refresh passes false, so it asks for the next page without resetting the offset or
    // reloading local packs.
    recyclerView.setOnRefreshListener(this::refreshFeature);
    recyclerView.setLoadMoreRefreshEnabled(true);
    retryView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public final void onClick(View v) {
            // Retry passes true, which reloads the pack manager, refilters local packs and
            // restarts remote paging from offset zero.
            loadData(true, "feature");
          }
        });
  }

  private void refreshFeature() {
    loadData(false, "feature");
  }

  @Override
  public final HomeAdapter createAdapter() {
    return new HomeAdapter(
        this,
        new HomeTrackListener() {
          @Override
          public final void onTrack(
              String tid, String title, String pid, String name, boolean isOfficial, String lid) {
            HomeTracker.trackTopicClick("feature", tid, title, pid, name, isOfficial, lid);
          }

          @Override
          public final String getTag() {
            return "feature";
          }
        },
        "feature");
  }

  @Override
  public final void loadData(boolean isFirst, String name) {
    fetcher.refresh(isFirst, name);
  }

  @Override
  public final String getTabId() {
    return "feature";
  }

  @Override
  public final int getLayoutId() {
    return R.layout.fragment_home;
  }
}
