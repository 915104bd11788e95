/*
 * Scales each scroll's duration by scrollFactor before handing it to Scroller.
 */
package com.xl.thunder.commonui.view.extendviewpager.autoscrollviewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 调节自动滚动时候的页面滚动时间间隔
 */
public final class AutoScrollScroller extends Scroller {

	/**
	 * The default of 1 keeps the given duration; with 2, a 250 ms scroll takes 500 ms, and the int
	 * cast drops any fraction.
	 */
	double scrollFactor = 1;

	public AutoScrollScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, (int) (scrollFactor * duration));
	}

}
