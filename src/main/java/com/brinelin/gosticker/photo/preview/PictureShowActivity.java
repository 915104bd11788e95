/*
 * Previews the chosen sticker photos before a pack is built. A ViewPager shows one photo at a
 * time, a thumbnail strip mirrors the selection, and title-bar actions crop or delete the current
 * photo. Both adapters read the same photos list, so each change is followed by
 * notifyDataSetChanged on both. Back, the title-bar back button and the strip's add item return
 * the edited list as RESULT_OK. The add button builds the pack on a background task, and each
 * resume checks whether the pack was added and, if so, finishes with a separate result code.
 */
package com.brinelin.gosticker.photo.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.brinelin.gosticker.main.home.tracking.UploadTracker;
import com.brinelin.gosticker.model.sticker.LocalStickerPackage;
import com.brinelin.gosticker.model.sticker.StickerImage;
import com.brinelin.gosticker.sticker.StickerResultHandler;
import com.brinelin.gosticker.sticker.download.ProgressDialogFragment;
import com.brinelin.gosticker.sticker.download.StickerPackCreateTask;
import com.brinelin.gosticker.sticker.download.StickerPackDownloadManager;
import com.evlalor.provider.PackChecker;
import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.thread.AsyncExecutor;
import com.xl.thunder.common.report.event.EventFactory;
import com.xl.thunder.common.util.CollectionUtils;
import com.xl.thunder.commonui.view.ViewPagerEx;
import com.xl.thunder.commonui.widget.NavigationTitleBar;

import java.io.File;
import java.util.ArrayList;

public class PictureShowActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * The same list object is handed to the pager adapter and the thumbnail strip, so edits here
     * reach both after a notify.
     */
    ArrayList<StickerImage> photos = new ArrayList<>();
    ThumbnailStrip thumbnailStrip;
    /**
     * Read by the add button and by finishIfPackageReady on every resume.
     */
    LocalStickerPackage packageInfo;
    private ViewPagerEx viewPager;
    private PhotoPagerAdapter pagerAdapter;
    private View addButton;
    private NavigationTitleBar titleBar;

    /**
     * context must be an Activity because it is cast for startActivityForResult; the list, the
     * package and starting page 0 travel as intent extras.
     */
    public static void start(Context context, ArrayList<StickerImage> photoInfo, LocalStickerPackage packageInfo) {
        Intent intent = new Intent(context, PictureShowActivity.class);
        intent.putParcelableArrayListExtra("extra_photo_info", photoInfo);
        intent.putExtra("extra_photo_package_info", packageInfo);
        intent.putExtra("extra_init_position", 0);
        ((Activity) context).startActivityForResult(intent, 2011);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are passed to StickerResultHandler with the "upload" source label.
        StickerResultHandler.onActivityResult(this, requestCode, resultCode, data, "upload");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_show);

        ArrayList<StickerImage> list = getIntent().getParcelableArrayListExtra("extra_photo_info");
        // A missing or empty extra leaves photos empty.
        if (!CollectionUtils.isEmpty(list)) {
            photos.addAll(list);
        }

        packageInfo = getIntent().getParcelableExtra("extra_photo_package_info");

        titleBar = findViewById(R.id.nav_bar);
        findViewById(R.id.nav_item_crop).setOnClickListener(this);
        findViewById(R.id.nav_item_choose).setOnClickListener(this);
        titleBar.setOnBackClick(this::onBackClicked);

        pagerAdapter = new PhotoPagerAdapter(this, photos);

        viewPager = findViewById(R.id.content_viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
                UploadTracker.trackPreviewClick("slide");

                // The page is copied into the strip's selection. The +1 skips the add item at
                // strip position 0, so page 2 scrolls the strip to item 3.
                thumbnailStrip.selectedIndex = position;
                thumbnailStrip.recyclerView.smoothScrollToPosition(position + 1);
                thumbnailStrip.adapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        thumbnailStrip = new ThumbnailStrip((RecyclerView) findViewById(R.id.thumbnail_recycler_view));
        thumbnailStrip.photos = photos;
        thumbnailStrip.adapter.notifyDataSetChanged();
        thumbnailStrip.listener = this::selectPage;

        addButton = findViewById(R.id.add_to_whatsapp_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UploadTracker.track(EventFactory.create("insticker_upload", "add_to_whatsapp"));
                // The whole current list becomes the pack's stickers before the task builds it.
                packageInfo.stickers = photos;

                StickerPackDownloadManager manager = StickerPackDownloadManager.getInstance();
                // On success the built pack is opened; onFailure does nothing here.
                StickerPackDownloadManager.DownloadCallback callback = new StickerPackDownloadManager.DownloadCallback() {
                    @Override
                    public void onSuccess(Object sticker, File pack) {
                        StickerResultHandler.openPack(
                                PictureShowActivity.this, packageInfo.folderName, packageInfo.packName);
                    }

                    @Override
                    public void onFailure() {
                    }
                };
                // The progress dialog is shown first. The task is stored on the shared manager,
                // whose cancel is called in onDestroy.
                new ProgressDialogFragment().show(getFragmentManager(), "TAG_StickerInteraction");
                manager.packTask = new StickerPackCreateTask(packageInfo);
                manager.packTask.callback = callback;
                AsyncExecutor.execute(manager.packTask);
            }
        });
        // Sets the initial enabled state from the number of photos.
        updateAddButton();

        int position = getIntent().getIntExtra("extra_init_position", 0);
        // Out-of-range start positions are ignored, and the pager stays on its first page.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(position);
        }

        updateTitle();
    }

    @Override
    public void onDestroy() {
        StickerPackDownloadManager.getInstance().cancel();
        super.onDestroy();
    }

    /**
     * A negative position comes from the strip's add item (index -1) and ends the screen,
     * returning the current list.
     */
    private void selectPage(int position) {
        if (position >= 0) {
            UploadTracker.trackPreviewClick("picture");
            viewPager.setCurrentItem(position);
        } else {
            UploadTracker.trackPreviewClick("add");
            finishWithResult();
        }
    }

    private void updateAddButton() {
        // At least three photos are needed; deleting down to two disables the button.
        addButton.setEnabled(pagerAdapter != null && pagerAdapter.getCount() >= 3);
    }

    private void onBackClicked(View backView) {
        UploadTracker.trackPreviewClick("back");
        finishWithResult();
    }

    final void updateTitle() {
        // The shown page number is 1-based, for example "3" of 5 for index 2.
        String title = String.format(getResources().getString(R.string.picture_preview_number),
                viewPager.getCurrentItem() + 1, photos.size());
        titleBar.setTitle(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_item_crop: {
                UploadTracker.trackPreviewClick("crop");
                // The dialog edits the StickerImage held in photos in place, and refreshThumbnails
                // reloads both views once it finishes.
                PhotoCropDialog dialog = PhotoCropDialog.newInstance(photos.get(viewPager.getCurrentItem()));
                dialog.finishListener = this::refreshThumbnails;
                dialog.show(getFragmentManager(), "TAG_StickerInteraction");
            }
            break;
            case R.id.nav_item_choose: {
                UploadTracker.trackPreviewClick("delete");
                // Removes the photo on the current page, then refreshes both adapters, the add
                // button and the title; if the list becomes empty, the screen ends.
                photos.remove(viewPager.getCurrentItem());
                pagerAdapter.notifyDataSetChanged();
                thumbnailStrip.adapter.notifyDataSetChanged();
                updateAddButton();
                updateTitle();

                if (photos.size() == 0) {
                    finishWithResult();
                }
            }
            break;
            default:
                break;
        }
    }

    private void refreshThumbnails() {
        if (pagerAdapter != null && thumbnailStrip != null) {
            pagerAdapter.notifyDataSetChanged();
            thumbnailStrip.adapter.notifyDataSetChanged();
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("extra_photo_info", photos);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the screen with the current list, and the event is consumed. Other keys keep
        // their own action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs off the UI thread on every resume. If the pack is reported as added, the
        // screen finishes with result 2012 on the UI thread.
        AsyncExecutor.execute(this::finishIfPackageReady);
    }

    private void finishIfPackageReady() {
        if (PackChecker.isPackAdded(this, packageInfo.folderName)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(2012, null);
                    PictureShowActivity.this.finish();
                }
            });
        }
    }
}
