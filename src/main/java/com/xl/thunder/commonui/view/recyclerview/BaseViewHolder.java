/*
 * A plain ViewHolder subtype; WrapperAdapter skips binding for holders of this type.
 */
package com.xl.thunder.commonui.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }
}
