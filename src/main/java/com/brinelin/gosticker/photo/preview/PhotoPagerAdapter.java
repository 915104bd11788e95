/*
 * Supplies ViewPager pages, one zoomable PhotoView per StickerImage, each loaded from the photo's
 * display URI. Views of removed pages are pooled by position modulo 3 and reused by
 * instantiateItem. Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged
 * rebuilds all pages, so deleted or cropped photos show up.
 */
package com.brinelin.gosticker.photo.preview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinelin.gosticker.main.detail.ImageLoader;
import com.brinelin.gosticker.model.sticker.StickerImage;
import com.brinelin.gosticker.xlui.widget.photoview.PhotoView;

import java.util.ArrayList;

public final class PhotoPagerAdapter extends PagerAdapter {
    /**
     * Detached page views keyed 0 to 2 by position % 3; a slot is cleared when taken, so one view
     * is not handed out twice.
     */
    private final SparseArray<ImageView> recycledViews = new SparseArray<>();
    private Context context;
    private ArrayList<StickerImage> photos;

    PhotoPagerAdapter(Context context, ArrayList<StickerImage> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos != null ? photos.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With an empty pool a new view is made; otherwise only this position's slot is tried
        // (position 4 uses slot 1), falling back to a new view if that slot is empty.
        ImageView imageView = recycledViews.size() == 0 ?
                createPhotoView() : getRecycledViewAtPosition(position);
        // -1 for width and height is MATCH_PARENT, so the page fills the pager.
        container.addView(imageView, -1, -1);
        ImageLoader.loadWithTag(imageView, photos.get(position).getDisplayUri());
        return imageView;
    }

    private ImageView createPhotoView() {
        return new PhotoView(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView imageView = (ImageView) object;
        container.removeView(imageView);
        // A view whose key is already pooled replaces the earlier one, so the pool holds at most
        // three views.
        recycledViews.put(position % 3, imageView);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    private ImageView getRecycledViewAtPosition(int position) {
        position %= 3;
        ImageView retView = recycledViews.get(position);
        if (retView != null) {
            recycledViews.put(position, null);
        }
        if (retView == null) {
            retView = createPhotoView();
        }
        return retView;
    }
}
