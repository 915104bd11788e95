package com.xl.thunder.commonui.view.recyclerview;

/**
 * Told when the load-error footer is tapped. An instance is kept in WrapperAdapter.errorClickListener.
 */
public interface LoadMoreErrorClickListener {
    void onLoadMoreErrorClick();
}
