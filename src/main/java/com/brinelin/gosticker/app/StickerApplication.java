/*
 * Application start-up: stores itself for static access, points the sticker pack manager at its
 * directory, loads saved packs, then starts Fresco.
 */
package com.brinelin.gosticker.app;

import android.app.Application;

import com.evlalor.crop.ThumbnailUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.evlalor.provider.StickerPackManager;
import com.xl.thunder.common.AppContext;

/**
 * The app's Application: holds the process-wide context and starts what the screens stand on.
 */
public class StickerApplication extends Application {
    private static StickerApplication instance;

    public static StickerApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Set before anything else, since loaders such as ThemeImageLoader read the context from
        // here.
        AppContext.Holder.instance.app = this;
        // The directory is set before reloadPacks runs.
        StickerPackManager.getInstance().stickerDir = ThumbnailUtil.getStickersDir();
        // The packs installed in earlier runs are read back; the provider, created before the
        // application, hears of them.
        StickerPackManager.getInstance().reloadPacks(this);
        Fresco.initialize(this);
    }
}
