/*
 * Process-wide holder of the current MediaDownloader and of a Handler on the main looper. Download
 * and progress callbacks are posted through that Handler to the UI thread.
 */
package com.brinelin.gosticker.web.custom.download;

import android.os.Handler;
import android.os.Looper;

public final class DownloadManager {
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public MediaDownloader downloader;

    public final void setListener(MediaDownloader.MediaDownloadListener listener) {
        if (downloader != null) {
            downloader.listener = listener;
        }
    }

    public final void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    // 綫程安全的延迟初始化
    public static final class Holder {
        public static DownloadManager instance = new DownloadManager();
    }
}
