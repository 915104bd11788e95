/*
 * Extends RecyclerView so that each adapter set on it is wrapped in a WrapperAdapter, which can
 * add a header row and a footer row whose look follows footerState. When a scroll settles near the
 * end, onScrollStateChanged marks a load as running, switches the footer to loading and calls the
 * OnLoadMoreRefreshListener. The caller ends that cycle with setLoadMoreRefreshing(false) or
 * setLoadErrorShowing(true). setLoadMoreRefreshing sets the loading flag here and the footer state
 * in the adapter together. The header, error and error-listener setters act on the wrapper, so
 * setAdapter must run first.
 */
package com.xl.thunder.commonui.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView的封装
 * 可添加HeaderView
 * 滚动到底部时可加载更多
 */
public class RefreshExRecyclerView extends RecyclerView {

    private OnLoadMoreRefreshListener refreshListener;
    private boolean loadMoreEnabled = false;// 是否允许载入更多
    private boolean loadMoreRefreshing = false;// 是否正在加载更多
    private int restCountForLoadMore = 3; // RecyclerView的item还剩多少时开始预加载（默认当剩2个item时就触发下次加载）
    private WrapperAdapter wrapperAdapter;
    private boolean checkLoadMoreInAllState = false; // 在任何状态检查是否显示默认的底部载入更多

    public RefreshExRecyclerView(Context context) {
        super(context);
    }

    public RefreshExRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshExRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置是否正在加载更多
     */
    public void setLoadMoreRefreshing(boolean refreshing) {
        // The flag is set first, so a scroll check arriving after this sees the new state; -10000
        // shows the loading footer and -10002 removes the footer row.
        setLoadMoreRefreshingInner(refreshing);
        if (wrapperAdapter != null) {
            if (refreshing) {
                wrapperAdapter.footerState = -10000;
            } else {
                wrapperAdapter.footerState = -10002;
            }
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    private void setLoadMoreRefreshingInner(final boolean refreshing) {
        this.loadMoreRefreshing = refreshing;
    }

    public void setLoadMoreRefreshEnabled(boolean enabled) {
        // Off by default; while off, onScrollStateChanged() never starts a load.
        this.loadMoreEnabled = enabled;
    }

    /**
     * 设置 Loadmore的监听
     */
    public void setOnRefreshListener(OnLoadMoreRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Returns the wrapper made in setAdapter, not the adapter that was passed in.
     */
    @Override
    public Adapter getAdapter() {
        return super.getAdapter();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A new wrapper is made on each call, so a header view or footer state set on an earlier
        // wrapper is not carried over.
        wrapperAdapter = new WrapperAdapter(adapter);
        super.setAdapter(wrapperAdapter);
    }

    public void setHeaderView(View header) {
        // Before setAdapter there is no wrapper, and the header is dropped.
        if (wrapperAdapter != null) {
            wrapperAdapter.headerView = header;
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 在任何滚动状态下都检查是否需要加载更多
     */
    public void setCheckLoadMoreInAllState(boolean checkedInAllState) {
        checkLoadMoreInAllState = checkedInAllState;
    }

    @Override
    public final void onScrollStateChanged(int scrollState) {
        // Checks run after super.onScrollStateChanged. A load fires only when enabled, not already loading, and the
        // last visible position is within the rest count of the end.
        super.onScrollStateChanged(scrollState);
        // With checkLoadMoreInAllState false, only the settle to SCROLL_STATE_IDLE is checked, not
        // dragging or flinging.
        if (checkLoadMoreInAllState || scrollState == SCROLL_STATE_IDLE) {
            if (loadMoreEnabled) {
                if (!loadMoreRefreshing) {
                    LayoutManager layoutManager = getLayoutManager();
                    int lastVisibleItemPosition;
                    if (layoutManager instanceof GridLayoutManager) {
                        lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
                        int[] into = manager.findLastVisibleItemPositions(new int[manager.getSpanCount()]);
                        // Staggered layouts report one last position per span and the largest is
                        // used, e.g. [14, 15] gives 15.
                        lastVisibleItemPosition = findMax(into);
                    } else {
                        lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }

                    // GridLayoutManager is itself a LinearLayoutManager, so all three handled
                    // managers use restCountForLoadMore here.
                    int convertHowMuchShouldBeTrigger = (layoutManager instanceof StaggeredGridLayoutManager) || (layoutManager instanceof LinearLayoutManager) ? restCountForLoadMore : 1;

                    // The count comes from the wrapper, so it includes the header and footer rows.
                    int totalItemCount = layoutManager.getItemCount();

                    // With 20 items and restCountForLoadMore 3, a load starts once the last
                    // visible position reaches 17. Nothing fires while no child is laid out.
                    if (layoutManager.getChildCount() > 0
                            && lastVisibleItemPosition >= totalItemCount - convertHowMuchShouldBeTrigger) {

                        // The flags are read again before firing. setLoadMoreRefreshing(true) runs
                        // before the listener, so the footer already shows loading and later
                        // scroll events are ignored until the flag is cleared.
                        if (totalItemCount >= layoutManager.getChildCount()) {
                            if (!loadMoreRefreshing) {
                                if (loadMoreEnabled) {
                                    setLoadMoreRefreshing(true);
                                    if (refreshListener != null) {
                                        refreshListener.onLoadMoreRefresh();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void setRestCountForLoadMore(int restCount) {
        // Zero or negative counts become 1, so a load then fires only once the last item is
        // visible.
        this.restCountForLoadMore = restCount > 0 ? restCount : 1;
    }

    private static int findMax(int[] lastVisibleItemPositions) {
        // Starts from the first entry, so the array needs at least one element; it is sized by the
        // span count.
        int max = lastVisibleItemPositions[0];
        for (int value : lastVisibleItemPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public void setLoadErrorShowing(boolean errorShowing) {
        // -10001 shows the tappable error footer; false removes the footer row with -10002.
        if (errorShowing) {
            wrapperAdapter.footerState = -10001;
        } else {
            wrapperAdapter.footerState = -10002;
        }
        wrapperAdapter.notifyDataSetChanged();
    }

    public void setOnLoadMoreErrorClickListener(LoadMoreErrorClickListener loadMoreErrorClickListener) {
        // Stored on the wrapper, which calls it after switching the footer back to loading.
        wrapperAdapter.errorClickListener = loadMoreErrorClickListener;
    }

    public interface OnLoadMoreRefreshListener {
        void onLoadMoreRefresh();
    }
}
