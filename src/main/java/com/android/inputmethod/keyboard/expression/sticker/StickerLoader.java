/*
 * Queries the installed sticker packs as a task on AsyncExecutor and passes the packs marked for
 * the keyboard to listener from that task.
 */
package com.android.inputmethod.keyboard.expression.sticker;

import android.content.Context;

import com.evlalor.provider.StickerPack;
import com.evlalor.provider.StickerUriHelper;
import com.xl.thunder.common.thread.AsyncExecutor;

import java.util.ArrayList;

public final class StickerLoader
{
    OnLocalDataLoadListener listener;

    public void loadLocal(Context context)
    {
        AsyncExecutor.execute(() -> queryLocal(context));
    }

    private void queryLocal(Context context)
    {
        ArrayList<StickerPack> items = StickerUriHelper.getStickerPacks(context);
        ArrayList<StickerPack> filterResults = new ArrayList<>();
        for (StickerPack item : items)
        {
            // 只保留键盘中显示的贴纸包
            boolean result = (item.showFlag & 4) != 0;
            if (result)
            {
                filterResults.add(item);
            }
        }
        // The listener is called even when no pack passes. StickerPanelView ignores empty results.
        if (listener != null)
        {
            listener.onLocalDataLoad(filterResults);
        }
    }

    public interface OnLocalDataLoadListener
    {
        void onLocalDataLoad(ArrayList<StickerPack> items);
    }

}
