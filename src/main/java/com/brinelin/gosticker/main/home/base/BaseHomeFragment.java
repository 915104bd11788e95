/*
 * Base class for the home tab fragments: builds the list screen, owns a fetcher whose callback
 * fills a two-part adapter list, and decides when to show the empty, retry and download views.
 * Fetcher results arrive off the UI thread and are reposted with runOnUiThread. There, local packs
 * replace the adapter's first list and remote pages fill its second. Each time the tab becomes
 * visible it refilters local packs and logs a page-show event. Adding a pack opens it, downloading
 * remote packs first.
 */
package com.brinelin.gosticker.main.home.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.whatsapp.sticker.keyboard.R;
import com.brinelin.gosticker.main.home.StickerHomeFetcher;
import com.brinelin.gosticker.main.home.item.ItemWrapper;
import com.brinelin.gosticker.main.home.item.StickerPackViewHolder;
import com.brinelin.gosticker.main.home.tracking.HomeTracker;
import com.brinelin.gosticker.model.sticker.NetStickerPackageInfo;
import com.brinelin.gosticker.sticker.StickerResultHandler;
import com.brinelin.gosticker.sticker.download.StickerPackDownloadManager;
import com.evlalor.provider.StickerPack;
import com.xl.thunder.common.report.event.AnalyticsEvent;
import com.xl.thunder.common.report.event.EventFactory;
import com.xl.thunder.commonui.view.recyclerview.RefreshExRecyclerView;
import com.xl.thunder.commonui.widget.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseHomeFragment extends PageFragment
    implements StickerPackViewHolder.AddListener {
  @Override
  public void onCreate(Bundle b) {
    super.onCreate(b);
    // The callback must be attached here, right after creation, because a subclass may start a
    // request inside createFetcher, and a result delivered while the field is still null is
    // discarded.
    fetcher = createFetcher();
    getLifecycle().addObserver(fetcher);
    fetcher.fetcher = callback;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    View view = inflater.inflate(getLayoutId(), container, false);
    {
      emptyView = view.findViewById(R.id.search_empty_view);
      downloadView = view.findViewById(R.id.download);
      retryView = view.findViewById(R.id.btn_retry);
    }

    adapter = createAdapter();
    recyclerView = view.findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setAdapter(adapter);

    refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
    refreshLayout.setColorSchemeResources(R.color.colorAccent);
    refreshLayout.setEnabled(false);

    initViews(view);
    return view;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
  }

  @Override
  public final void onVisibleToUser(boolean isFirst) {
    super.onVisibleToUser(isFirst);
    // Local packs are refiltered every time the tab becomes visible, not only the first time, so
    // each pack's isFeatured value is recomputed.
    fetcher.filterLocal(getContext(), getTabId());
    String tabId = getTabId();
    AnalyticsEvent settingEvent = EventFactory.create("insticker_homepage", "home_page_show");
    settingEvent.add("tabid", tabId);
    HomeTracker.track(settingEvent);
  }

  @Override
  public void onDestroy() {
    destroyed = true;
    super.onDestroy();
  }

  protected void initViews(View contentView) {}

  protected abstract StickerHomeFetcher createFetcher();

  protected final void finishLoading() {
    recyclerView.setLoadMoreRefreshing(false);
    refreshLayout.setRefreshing(false);

    updateEmpty();
  }

  protected final void updateEmpty() {
    boolean shouldShowEmpty = adapter.getItemCount() == 0;
    updateEmptyView(shouldShowEmpty);
  }

  /**
   * The empty view's content depends on the tab. On feature, retry appears only once both the
   * remote page and the local list have reported at least once. On create and mine the tip
   * background is swapped, and mine also shows the download view. This method never hides retry or
   * download again.
   */
  private void updateEmptyView(boolean shouldShowEmpty) {
    if (shouldShowEmpty) {
      emptyView.setVisibility(View.VISIBLE);
      if (getTabId().equals("feature")) {
        if (fetcherLoaded && localLoaded) {
          retryView.setVisibility(View.VISIBLE);
        }
      } else if (getTabId().equals("create")) {
        View emptyTipView = emptyView.findViewById(R.id.empty_view);
        emptyTipView.setBackgroundResource(R.drawable.create_custom_sticke);
      } else if (getTabId().equals("mine")) {
        View emptyTipView = emptyView.findViewById(R.id.empty_view);
        emptyTipView.setBackgroundResource(R.drawable.mine_custom_sticke);
        downloadView.setVisibility(View.VISIBLE);
      }
    } else {
      emptyView.setVisibility(View.GONE);
    }
  }

  @Override
  public final void onAdd(ItemWrapper wrapper) {

    // Remote packs are downloaded first and then opened by the zip file's name; local packs open
    // directly by identifier.
    if (wrapper.value instanceof NetStickerPackageInfo) {
      NetStickerPackageInfo info = (NetStickerPackageInfo) wrapper.value;
      StickerPackDownloadManager.getInstance()
          .download(
              getContext(),
              info,
              new StickerPackDownloadManager.DownloadCallback() {
                @Override
                public final void onSuccess(Object data, File zip) {
                  StickerPack item = (NetStickerPackageInfo) data;
                  openSticker(zip.getName(), item.name);
                }

                @Override
                public final void onFailure() {
                  // getContext is checked because the download can finish after the fragment has
                  // detached.
                  if (getContext() != null)
                    ToastUtils.showNoNetworkToast(getContext());
                }
              });
    } else if (wrapper.value instanceof StickerPack) {
      StickerPack item = (StickerPack) wrapper.value;
      openSticker(item.identifier, item.name);
    }

    // do pre-load
    final int validItems = adapter.items.second.size();
    if (validItems <= 5) {
      loadData(false, getTabId());
    }
  }

  public final void openSticker(final String packIdentifier, String packageName) {
    if (!isAdded()) {
      return;
    }
    StickerResultHandler.openPack(this, packIdentifier, packageName);
  }

  private StickerHomeFetcher.Callback callback =
      new StickerHomeFetcher.Callback() {
        @Override
        public final void onLocalLoaded(final ArrayList<StickerPack> stickerPacks) {
          // getActivity is null once the fragment is detached, and the result is then dropped
          // instead of posted.
          if (getActivity() == null) {
            return;
          }
          getActivity().runOnUiThread(() -> handleLocalLoaded(stickerPacks));
        }

        // Local packs replace the first list wholesale, and exposure is reported for them only on
        // the first delivery. removeInstalled and updateEmpty still run when pks is null.
        // localLoaded is set so the feature tab's retry rule knows local data has arrived.
        private void handleLocalLoaded(ArrayList pks) {
          if (destroyed) {
            return;
          }
          if (pks != null) {
            adapter.items.first.clear();
            adapter.items.first.addAll(ItemWrapper.wrap(pks));

            if (!adapter.initialized) {
              adapter.recordCache.reportExposure(adapter.items.first);
              adapter.initialized = true;
            }

            adapter.notifyDataSetChanged();
          }
          adapter.removeInstalled();
          localLoaded = true;
          updateEmpty();
        }

        @Override
        public final void onPageLoaded(
            final ArrayList<NetStickerPackageInfo> stickerPacks,
            final boolean isError,
            final boolean isFirst) {
          if (getActivity() == null) {
            return;
          }
          getActivity().runOnUiThread(() -> handlePageLoaded(isError, stickerPacks, isFirst));
        }

        // An error shows a toast but processing still continues. A first page replaces the remote
        // list, while later pages append to it. removeInstalled returns how many installed items
        // it dropped, or -1 when the list is empty. If more than 10 were dropped, another page is
        // requested and the spinners stay on; otherwise loading finishes. Example: a page of 20
        // with 12 already installed shows 8 and triggers another request.
        private void handlePageLoaded(boolean hasError, ArrayList pks, boolean isFirst) {
          if (destroyed) {
            return;
          }
          if (hasError) {
            ToastUtils.showToast(getContext(), R.string.commonui_no_network_toast);
          }
          if (pks != null) {
            if (isFirst) {
              adapter.items.second.clear();
            }
            adapter.items.second.addAll(ItemWrapper.wrap(pks));
            adapter.notifyDataSetChanged();
          }
          fetcherLoaded = true;
          int filteredNum = adapter.removeInstalled();
          if (filteredNum > 10) { // many packs were already added and filtered out, fetch more
            loadData(false, getTabId());
          } else {
            finishLoading();
          }
        }
      };

  protected StickerHomeFetcher fetcher;
  protected HomeAdapter adapter;
  protected RefreshExRecyclerView recyclerView;
  protected SwipeRefreshLayout refreshLayout;
  protected View emptyView;
  protected View downloadView;
  protected View retryView;
  public abstract String getTabId();
  protected boolean destroyed = false;

  @Override
  public final void onPageSelected(int position) {
    super.onPageSelected(position);
  }

  protected abstract void loadData(boolean isFirst, String tag);

  /**
   * Both flags only ever change from false to true, and updateEmptyView needs both before it shows
   * retry on the feature tab.
   */
  protected boolean fetcherLoaded = false;
  protected boolean localLoaded = false;

  public abstract HomeAdapter createAdapter();

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Every activity result is forwarded to StickerResultHandler together with this tab's id.
    StickerResultHandler.onActivityResult(getActivity(), requestCode, resultCode, intent, getTabId());
  }

  public abstract int getLayoutId();
}
