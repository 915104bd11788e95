package com.brinelin.gosticker.xlui.widget.photoview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

/**
 * A page's photo, shown whole and centred.
 */
public class PhotoView extends AppCompatImageView {
    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
