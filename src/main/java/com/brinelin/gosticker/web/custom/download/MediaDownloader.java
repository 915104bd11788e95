/*
 * Downloads the media an H5ShareInfo points to and, unless downloadOnly is set, prepares it for
 * sharing. start runs on AsyncExecutor: it picks a save folder, names the file from the MD5 of the
 * URL plus an extension, and drives a FileDownloader. That downloader's callbacks become
 * MediaDownloadListener calls on the main thread. On success info.extra holds the local path, and
 * after one second onComplete receives a ShareFileInfo built from it; on failure onFailure fires.
 * In downloadOnly mode only onFinished fires, with the result.
 */
package com.brinelin.gosticker.web.custom.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.brinelin.gosticker.web.download.StateGuard;
import com.xl.share.ShareContentHelper;
import com.xl.share.info.ShareFileInfo;
import com.xl.thunder.common.AppContext;
import com.xl.thunder.common.thread.AsyncExecutor;
import com.xl.thunder.common.util.FileTypeUtils;
import com.xl.thunder.common.codec.Md5Utils;
import com.xl.thunder.common.util.FileUtils;

import java.io.File;

public class MediaDownloader extends StateGuard {
    private static final String TAG = "MediaDownloader";

    H5ShareInfo info;
    /**
     * Set by DownloadManager.setListener and cleared when the dialog is destroyed; each posted
     * runnable reads it when it runs, so a cleared listener gets nothing.
     */
    MediaDownloadListener listener;
    public boolean downloadOnly = false;

    File downloadedFile;

    private FileDownloader downloader;

    public interface MediaDownloadListener {
        void onFinished(boolean success);

        void onProgress(long current, long total);

        void onFailure();

        void onComplete(ShareFileInfo shareFileInfo, H5ShareInfo info);
    }

    public MediaDownloader(H5ShareInfo info) {
        this.info = info;
    }

    /**
     * The same URL always gives the same name, which is what lets FileDownloader reuse an existing
     * file. Example: ".../pic.png" with mediaType "image" keeps png if FileTypeUtils accepts it,
     * giving "<md5>.png". With no accepted extension, "gif" gives .gif, "image" gives .jpg, and
     * anything else, including null, gives .mp4.
     */
    private String buildFileName() {
        String resFileName = Md5Utils.md5(info.url.getBytes());
        String pathExt = "";
        try {
            final Uri uri = Uri.parse(info.url);
            final String path = uri.getPath();
            final String ext = FileUtils.getExtension(path);
            if (FileTypeUtils.isImageExt(ext) || FileTypeUtils.isVideoExt(ext)) {
                pathExt = ext;
            }
        } catch (Exception e) {
        }

        String ext;
        if ("gif".equalsIgnoreCase(info.mediaType)) {
            ext = TextUtils.isEmpty(pathExt) ? "gif" : pathExt;
        } else if ("image".equalsIgnoreCase(info.mediaType)) {
            ext = TextUtils.isEmpty(pathExt) ? "jpg" : pathExt;
        } else {
            ext = TextUtils.isEmpty(pathExt) ? "mp4" : pathExt;
        }
        resFileName += "." + ext.toLowerCase();
        return resFileName;
    }

    public final void start() {
        setDone(false);
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Context context = AppContext.Holder.instance.app;
                // The external OBB folder is used when external storage is mounted or not
                // removable. Otherwise, or when getObbDir returns null, internal files storage is
                // used.
                File cacheDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable() ? context.getObbDir() : null;
                if (cacheDir == null) {
                    cacheDir = context.getFilesDir();
                }
                File saveDir = new File(cacheDir, "DownloadFiles");

                String name = buildFileName();
                downloadedFile = new File(saveDir, name);

                downloader = new FileDownloader(TAG, info.url, downloadedFile);
                downloader.listener = new FileDownloader.DownloadListener() {
                    @Override
                    public void onFinished(final boolean success) {
                        // Set before the mode check, on success and failure alike; the onComplete
                        // runnable below reads the path from here.
                        info.extra = downloadedFile != null ? downloadedFile.getAbsolutePath() : "";
                        // In downloadOnly mode onFinished is the only result callback; neither
                        // onComplete nor onFailure fires.
                        if (downloadOnly) {
                            DownloadManager.Holder.instance.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onFinished(success);
                                    }
                                }
                            });
                            return;
                        }
                        if (success) {
                            // Posted with a one-second delay on the shared main handler, so
                            // clearing that handler, as DownloadDialogFragment.onDestroy does,
                            // cancels it.
                            DownloadManager.Holder.instance.mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    String filePath = info.extra;
                                    String title = info.title;
                                    String from = info.from;
                                    ShareFileInfo shareFileInfo = new ShareFileInfo();
                                    shareFileInfo.addPath(filePath);
                                    shareFileInfo.title = title;
                                    shareFileInfo.shareText = from;
                                    // The share channel gets the title as filename, from as
                                    // source, an empty url and the fixed title "file".
                                    ShareContentHelper.ShareContent shareContent = new ShareContentHelper.ShareContent();
                                    shareContent.from = from;
                                    shareContent.url = "";
                                    shareContent.filename = title;
                                    shareContent.title = "file";
                                    shareFileInfo.channel = shareContent;
                                    if (listener != null) {
                                        listener.onComplete(shareFileInfo, info);
                                    }
                                }
                            }, 1000L);
                        } else {
                            DownloadManager.Holder.instance.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onFailure();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onProgress(long current, long total) {
                        // No thread hop is needed: FileDownloader already calls this from a
                        // runnable on the main handler.
                        if (listener != null) {
                            listener.onProgress(current, total);
                        }
                    }
                };
                downloader.start();
            }
        });
    }
}
