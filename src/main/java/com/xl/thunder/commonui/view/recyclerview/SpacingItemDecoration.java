/*
 * Gives grid items spacing. Each item's left and right share of horizontalSpacing depends on its
 * column. Its top and bottom insets depend on whether it sits in the first, last or only row.
 */
package com.xl.thunder.commonui.view.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private SpacingConfig config;

    public SpacingItemDecoration(SpacingConfig config) {
        this.config = config;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int clickPosition = parent.getChildAdapterPosition(view);

        // A negative position would give negative offsets from the modulo below, so the layout
        // position is used instead.
        if (clickPosition < 0) {
            clickPosition = parent.getChildLayoutPosition(view);
        }

        int horizontalSpacing = config.horizontalSpacing;//水平相邻item间隔

        // For spanCount 3 and horizontalSpacing 30, columns 0, 1 and 2 get left 0, 10, 20 and
        // right 20, 10, 0, so each gap between columns adds up to 30 and every item gives up the
        // same 20 of width.
        outRect.left = clickPosition % config.spanCount * horizontalSpacing / config.spanCount;
        outRect.right = horizontalSpacing - (clickPosition % config.spanCount + 1) * horizontalSpacing / config.spanCount;

        int row = clickPosition / config.spanCount;//第几行
        // Rounds up: 7 items in 3 spans give (7 + 2) / 3 = 3 rows.
        int maxRow = (parent.getAdapter().getItemCount() + config.spanCount - 1) / config.spanCount;//总行数(因为可能有-1个，需要加上再卡整)

        boolean singleColumn = (maxRow == 1);//是否只有一行

        // With one row the top inset is used and no bottom inset is added, even though that row is
        // also the last.
        if (singleColumn) {//row为0，总row只有1
            outRect.top = config.topSpacing;
            outRect.bottom = 0;
        } else {
            if (row == maxRow - 1) {//最后一行
                outRect.top = 0;
                outRect.bottom = config.bottomSpacing;
            } else if (row == 0) {
                outRect.top = config.topSpacing;
                outRect.bottom = config.verticalSpacing;
            } else {
                outRect.top = 0;
                outRect.bottom = config.verticalSpacing;
            }
        }
    }

    public final static class SpacingConfig {
        public int spanCount;
        public int horizontalSpacing;
        public int verticalSpacing;
        public int topSpacing;
        public int bottomSpacing;
    }
}
