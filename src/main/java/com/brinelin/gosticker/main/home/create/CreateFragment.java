/*
 * Home tab that offers a button for making a new sticker pack and never loads list data. A click
 * reports two analytics events, a homepage one and an upload-entrance one, and then opens photo
 * selection for the hosting activity.
 */
package com.brinelin.gosticker.main.home.create;

import android.view.View;

import com.brinelin.gosticker.main.home.StickerHomeFetcher;
import com.brinelin.gosticker.main.home.base.BaseHomeFragment;
import com.brinelin.gosticker.main.home.base.HomeAdapter;
import com.brinelin.gosticker.main.home.tracking.HomeTrackListener;
import com.brinelin.gosticker.main.home.tracking.HomeTracker;
import com.brinelin.gosticker.main.home.tracking.UploadTracker;
import com.brinelin.gosticker.photo.album.PhotoSelectActivity;
import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.report.event.EventFactory;

public class CreateFragment extends BaseHomeFragment {

  protected View createButton;

  /**
   * Public no-argument constructor, which the framework needs to recreate the fragment.
   */
  public CreateFragment() {
  }

  @Override public int getLayoutId() {
    return R.layout.fragment_create;
  }

  /**
   * A fetcher is still created, though loadData here never uses it.
   */
  @Override public StickerHomeFetcher createFetcher() {
    return new StickerHomeFetcher();
  }

  @Override public void initViews(View rootView) {
    // The layout from getLayoutId must contain create_new_pack, or setOnClickListener fails with a
    // NullPointerException.
    createButton = rootView.findViewById(R.id.create_new_pack);
    createButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Both events are reported before the activity starts, so the click is counted even if
        // opening the picker fails.
        HomeTracker.track(EventFactory.create("insticker_homepage", "create_new_pack"));
        UploadTracker.track(EventFactory.create("insticker_upload", "upload_entrance_click"));
        PhotoSelectActivity.start(getActivity());
      }
    });
  }

  @Override public HomeAdapter createAdapter() {
    // The listener tag and the adapter tag are both "create", matching getTabId, so topic clicks
    // report this tab.
    return new HomeAdapter(this, new HomeTrackListener() {
      @Override
      public void onTrack(String id, String title, String size, String type, boolean isAdd,
          String clickId) {
        HomeTracker.trackTopicClick(getTag(), id, title, size, type, isAdd, clickId);
      }

      @Override public String getTag() {
        return "create";
      }
    }, "create");
  }

  @Override public void loadData(boolean isFirstLoad, String connectType) {
    // DO NOT LOAD DATA
  }

  @Override public String getTabId() {
    return "create";
  }
}
