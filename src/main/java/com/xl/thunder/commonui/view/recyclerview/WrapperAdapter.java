/*
 * Wraps an inner adapter and adds an optional header row at position 0 and an optional footer row
 * after the inner items. The header uses view type -10010, the footer uses footerState as its
 * type, and inner positions are shifted by getHeaderCount() before they reach the inner adapter. A
 * data observer on the inner adapter passes its change notices on with the same shift.
 * RefreshExRecyclerView sets the package fields headerView, footerState and errorClickListener,
 * then calls notifyDataSetChanged to redraw.
 */
package com.xl.thunder.commonui.view.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public final class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    View headerView;
    RecyclerView.Adapter innerAdapter;
    // 底部状态，同时作为底部的viewType：-10000 加载中，-10001 加载失败，-10002 无底部，-10003 没有更多数据
    int footerState = -10002;
    private FooterViewHolder currentHolder;
    LoadMoreErrorClickListener errorClickListener;

    /**
     * Registered on the inner adapter in the constructor, so the inner adapter's changes reach the
     * observers of this wrapper.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        public final void onChanged() {
            WrapperAdapter.this.notifyDataSetChanged();
        }

        // Range notices are passed on at the positions that the header shifts.
        public final void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
        }

        public final void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
        }

        public final void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
        }

        public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    public WrapperAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        // Copied from the inner adapter before any observer is registered on this wrapper, since
        // RecyclerView rejects changing stable ids once observers exist.
        super.setHasStableIds(this.innerAdapter.hasStableIds());
        try {
            this.innerAdapter.registerAdapterDataObserver(this.dataObserver);
        } catch (IllegalStateException ex) {
            // 观察者已注册时忽略
        }
    }

    /**
     * Returns 0 or 1; the position translations here all use it, so setting headerView shifts
     * every inner position by one.
     */
    final int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Footer and header types are matched first, so the inner adapter must not use -10000,
        // -10001, -10003 or -10010 as its own view types.
        if (-10000 == viewType) {
            currentHolder = FooterViewHolder.createLoadMore(parent);
            return currentHolder;
        } else if (-10001 == viewType) {
            currentHolder = FooterViewHolder.createLoadError(parent);
            currentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The footer switches straight to loading before the listener is told, so the
                    // row changes whether or not a listener is set.
                    footerState = -10000;
                    notifyDataSetChanged();
                    if (errorClickListener != null) {
                        errorClickListener.onLoadMoreErrorClick();
                    }
                }
            });

            return currentHolder;
        } else if (-10003 == viewType) {
            currentHolder = FooterViewHolder.createNoMoreData(parent);
            return currentHolder;
        } else if (-10010 == viewType) {// 头部
            return FooterViewHolder.wrap(headerView);
        } else {
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders are BaseViewHolder instances and are left as created; the
        // others are bound with the header shift, e.g. position 5 with a header binds inner item
        // 4.
        if (!(holder instanceof BaseViewHolder)) {
            innerAdapter.onBindViewHolder(holder, position - getHeaderCount());
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (getHeaderCount() != 0) {
            if (position == 0) {
                return -10010;
            }
            position -= getHeaderCount();
            if (position < innerAdapter.getItemCount()) {
                return innerAdapter.getItemViewType(position);
            }
        } else {
            if (position < innerAdapter.getItemCount()) {
                return innerAdapter.getItemViewType(position);
            }
        }
        // Positions past the inner items report footerState as their type. With -10002, getItemCount() leaves
        // that position out.
        return footerState;
    }

    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    @Override
    public long getItemId(int position) {
        if (getHeaderCount() != 0) {
            // Inner item ids come from innerAdapter at the shifted position. The header has none.
            position -= getHeaderCount();
            if (position >= 0 && position < innerAdapter.getItemCount()) {
                return innerAdapter.getItemId(position);
            }
        } else {
            if (position < innerAdapter.getItemCount()) {
                return innerAdapter.getItemId(position);
            }
        }
        // Header and footer positions fall through to the base implementation, which gives NO_ID.
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // For 10 inner items with a header and a loading footer this gives 12; with footerState
        // -10002 it gives 11.
        return innerAdapter.getItemCount() + (footerState != -10002 ? 1 : 0) + getHeaderCount();
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // Recycle failures for inner holders are left to the inner adapter to decide.
        if (holder instanceof BaseViewHolder) {
            return super.onFailedToRecycleView(holder);
        } else {
            return innerAdapter.onFailedToRecycleView(holder);
        }
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The inner adapter is told of the attach as well, since only this wrapper is set on the
        // RecyclerView.
        innerAdapter.onAttachedToRecyclerView(recyclerView);
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The span lookup is installed only if a GridLayoutManager is set when this runs, and it
        // replaces the manager's lookup. Header and footer positions return the span count; inner items and the
        // -10002 state return 1.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a header, 6 inner items, a loading footer and span count 3, positions 0
                    // and 7 take all 3 spans, and positions 1 to 6 fill two rows.
                    if (position < getHeaderCount()) {
                        return gridManager.getSpanCount();
                    } else if (position >= innerAdapter.getItemCount() + getHeaderCount()) {
                        if (WrapperAdapter.this.getItemViewType(position) == -10002) {
                            return 1;
                        } else {
                            return gridManager.getSpanCount();
                        }
                    } else {
                        return 1;
                    }
                }
            });
        }
    }
}
