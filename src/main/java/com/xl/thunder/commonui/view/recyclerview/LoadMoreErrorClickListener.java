package com.xl.thunder.commonui.view.recyclerview;

/**
 * Declares no methods. An instance is kept in WrapperAdapter.errorClickListener.
 */
public interface LoadMoreErrorClickListener {
}
