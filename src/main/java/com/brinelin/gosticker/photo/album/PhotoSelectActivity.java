/*
 * Screen where the user picks between 3 and 30 photos. onCreate sets up a four-column grid backed
 * by PhotoAdapter, then loads photos once storage permissions are held, and each loader callback
 * appends its batch on the UI thread. Every pick flows from the adapter to onPhotoClick and then
 * refreshSelectState, which rewrites the title and gates the next button. Next passes the picked
 * photos and a LocalStickerPackage to PictureShowActivity. A result for request code 2011 either
 * closes this screen or swaps the returned photos into the grid and the selection.
 */
package com.brinelin.gosticker.photo.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.brinelin.gosticker.main.home.tracking.UploadTracker;
import com.brinelin.gosticker.model.sticker.LocalStickerPackage;
import com.brinelin.gosticker.model.sticker.StickerImage;
import com.brinelin.gosticker.photo.preview.PictureShowActivity;
import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.report.event.EventFactory;
import com.xl.thunder.commonui.view.recyclerview.RefreshExRecyclerView;
import com.xl.thunder.commonui.view.recyclerview.SpacingItemDecoration;
import com.xl.thunder.commonui.widget.NavigationTitleBar;

import java.util.ArrayList;

public class PhotoSelectActivity extends AppCompatActivity {
    private RefreshExRecyclerView recyclerView;
    private TextView nextButton;
    private PhotoAdapter adapter;
    private PhotoLoader photoLoader;
    private NavigationTitleBar titleBar;
    private LocalStickerPackage selection;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PhotoSelectActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        adapter = new PhotoAdapter();
        adapter.itemSelectListener = photo -> onPhotoClick(photo);
        // The stable ids come from PhotoAdapter.getItemId, which is the photo's index.
        adapter.setHasStableIds(true);
        recyclerView = this.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreRefreshEnabled(false);
        SpacingItemDecoration.SpacingConfig config = new SpacingItemDecoration.SpacingConfig();
        config.spanCount = layoutManager.getSpanCount();
        config.horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.sticker_photo_item_space);
        config.verticalSpacing = getResources().getDimensionPixelSize(R.dimen.sticker_photo_item_space);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(config);
        recyclerView.addItemDecoration(itemDecoration);
        titleBar = this.findViewById(R.id.nav_bar);
        nextButton = titleBar.findViewById(R.id.nav_item_next);
        nextButton.setOnClickListener(view -> onNextClick(view));
        // Runs before any photo loads, so the title and the disabled next button show the
        // under-three state from the start.
        refreshSelectState();
        // Loading starts here, once the grid that shows the photos exists, and only if permissions
        // are already granted; otherwise onRequestPermissionsResult starts it after the user
        // answers.
        if (!PermissionChecker.hasPermissions(this)) {
            ActivityCompat.requestPermissions(this, PermissionChecker.permissions, 1100);
        } else {
            loadPhotos();
        }
    }

    private void onNextClick(View view) {
        UploadTracker.track(EventFactory.create("insticker_upload", "upload_next_click"));
        // Passes the adapter's live selection list along with the package created in loadPhotos.
        PictureShowActivity.start(this, adapter.selectedPhotos, selection);
    }

    private void onPhotoClick(StickerImage photo) {
        refreshSelectState();
    }

    private void refreshSelectState() {
        final int selectCount = adapter.selectedPhotos.size();
        // For example, 5 picked shows the count title filled with 5 and the cap 30, while 2 picked
        // shows the at-least-three prompt and keeps next disabled.
        if (selectCount >= 3) {
            titleBar.setTitle(String.format(getResources().getString(R.string.picture_select_number), selectCount, 30));
        } else {
            titleBar.setTitle(getResources().getString(R.string.picture_select_at_least_three));
        }
        nextButton.setEnabled(selectCount >= 3);
    }

    private void loadPhotos() {
        photoLoader = new PhotoLoader();
        selection = new LocalStickerPackage();
        // The loader calls back once per source, so this callback can run twice and each batch is
        // appended.
        PhotoLoader.load(this, photos -> onPhotosLoaded(photos));
    }

    private void onPhotosLoaded(ArrayList<StickerImage> photos) {
        // Callbacks come from the loader's tasks and can arrive after the screen is gone, so a
        // destroyed activity is skipped and UI work is posted to the main thread.
        if (!this.isDestroyed() && adapter != null) {
            runOnUiThread(() -> addLoadedPhotos(photos));
        }
    }

    private void addLoadedPhotos(ArrayList<StickerImage> photos) {
        // Appending rather than replacing is how the media-store batch and the folder-scan batch
        // end up together in one list.
        adapter.photos.addAll(photos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (1100 == requestCode) {
            // Any non-zero result, meaning not PERMISSION_GRANTED, returns here; an empty array
            // falls through to the direct permission check below.
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != 0) {
                        return;
                    }
                }
            }
            if (PermissionChecker.hasPermissions(this)) {
                loadPhotos();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2011) {
            // Result code 2012 closes this screen without touching the grid.
            if (resultCode == 2012) {
                finish();
                return;
            }
            if (data != null) {
                ArrayList<StickerImage> list = data.getParcelableArrayListExtra("extra_photo_info");
                if (list != null) {
                    PhotoAdapter adapter = this.adapter;
                    // Matches against a snapshot taken before any replacement, so index i stays
                    // aligned with adapter.photos as entries are swapped. For example, a returned
                    // image whose path and index equal those of the photo at position 7 replaces
                    // it there, while a returned image with no match is not added.
                    ArrayList<StickerImage> copyList = new ArrayList<>(adapter.photos);
                    // Replace edited photos in place, matched by path and index.
                    for (StickerImage newImg : list) {
                        for (int i = 0; i < copyList.size(); i++) {
                            StickerImage oldImg = copyList.get(i);
                            if (oldImg.path.equals(newImg.path) && oldImg.index == newImg.index) {
                                adapter.photos.set(i, newImg);
                                break;
                            }
                        }
                    }
                    // The returned list becomes the whole selection in its own order, so photos
                    // picked here but missing from the result are unpicked.
                    adapter.selectedPhotos.clear();
                    adapter.selectedPhotos.addAll(list);
                    adapter.notifyDataSetChanged();
                    refreshSelectState();
                }
            }
        }
    }
}
