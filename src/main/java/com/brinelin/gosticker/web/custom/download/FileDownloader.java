/*
 * Downloads one URL to a target file with OkHttp and reports progress and the final result to a
 * DownloadListener on the main thread through DownloadManager's handler. start resets the counters
 * and reports success at once if the target already exists; otherwise it enqueues a GET. The
 * response body is streamed into a hidden temp file, which is renamed over the target only after a
 * full read. Progress reports go through one reused runnable, and notifyFinished cancels any
 * pending report before it posts the result.
 */
package com.brinelin.gosticker.web.custom.download;

import android.text.TextUtils;

import com.xl.thunder.common.net.volley.RequestManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class FileDownloader {
    private final String sourceId;
    String url;
    File targetFile;

    Call call;
    /**
     * Written on the OkHttp callback thread and read by the progress runnable on the main thread.
     */
    long bytesDownloaded;
    /**
     * Taken from Content-Length; it stays 0 when the header is missing or cannot be parsed.
     */
    long totalBytes;
    boolean firstUpdate = true;
    /**
     * When true, the progress runnable reports nothing; start resets it to false.
     */
    boolean silent;

    public interface ProgressCallback {
        void onBytesWritten(long current);
    }

    public interface DownloadListener {

        void onFinished(boolean success);

        void onProgress(long current, long total);
    }

    DownloadListener listener;

    public FileDownloader(String sourceId, String url, File targetFile) {
        this.sourceId = sourceId;
        this.url = url;
        this.targetFile = targetFile;
    }

    Runnable progressRunnable;

    final void start() {
        silent = false;
        final String downloadUrl = url;
        bytesDownloaded = 0L;
        totalBytes = 0L;
        firstUpdate = true;
        // An existing file at the target path counts as a finished download, so a second request
        // for the same name is not fetched; size and content are not checked.
        if (targetFile != null && targetFile.exists() && targetFile.isFile()) {
            notifyFinished(true);
            return;
        }
        Request.Builder builder;
        try {
            // Request.Builder.url throws for a null or malformed URL; that ends as a false result
            // instead of an exception.
            builder = new Request.Builder().url(downloadUrl).method("GET", null);
        } catch (Exception e) {
            e.printStackTrace();
            builder = null;
        }
        if (builder == null) {
            notifyFinished(false);
            return;
        }
        call = RequestManager.getOkHttpClient().newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFinished(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Called while bytesDownloaded is still 0, this posts a report at once, so the UI
                // can show its loading text before any data arrives.
                scheduleProgressUpdate();
                ResponseBody body = response.body();
                boolean success;
                // Any status other than exactly 200 counts as a failure.
                if (body != null && targetFile != null && response.code() == 200) {
                    String contentLength = response.header("Content-Length", "");
                    if (!TextUtils.isEmpty(contentLength)) {
                        try {
                            totalBytes = Long.parseLong(contentLength);
                        } catch (Throwable e) {
                        }
                    }
                    bytesDownloaded = 0L;
                    success = writeToFile(body, targetFile, new ProgressCallback() {
                        @Override
                        public void onBytesWritten(long current) {
                            bytesDownloaded = current;
                            scheduleProgressUpdate();
                        }
                    });
                } else {
                    success = false;
                }
                // Closing the response releases the connection. The result is posted only after
                // writing has ended on this background thread.
                response.close();
                notifyFinished(success);
            }
        });
    }

    /**
     * Cancels a pending progress report, then posts the result so the listener receives it on the
     * main thread.
     */
    final void notifyFinished(final boolean success) {
        if (progressRunnable != null) {
            DownloadManager.Holder.instance.mainHandler.removeCallbacks(progressRunnable);
        }
        DownloadManager.Holder.instance.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinished(success);
                }
            }
        });
    }

    // The first update is posted at once, later ones are throttled to one per second
    private void scheduleProgressUpdate() {
        if (listener != null || silent) {
            // Example with 16,384-byte reads: the call from onResponse posts with delay 0, and the
            // first chunk also posts with delay 0 and clears firstUpdate. Every later call posts
            // with a 1000 ms delay.
            long delay = firstUpdate ? 0L : 1000L;
            if (bytesDownloaded > 0L) {
                firstUpdate = false;
            }
            if (progressRunnable == null) {
                progressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // When it runs, it removes its own pending posts, so the many posts queued
                        // during a fast download collapse into this one report.
                        DownloadManager.Holder.instance.mainHandler.removeCallbacks(this);
                        if (listener != null && !silent) {
                            listener.onProgress(bytesDownloaded, totalBytes);
                        }
                    }
                };
            }
            DownloadManager.Holder.instance.mainHandler.postDelayed(progressRunnable, delay);
        }
    }

    static boolean writeToFile(ResponseBody body, File targetFile, ProgressCallback progressCallback) {

        // Missing parent folders are created here. If mkdirs fails, the FileOutputStream below
        // throws FileNotFoundException and the method returns false.
        if (!targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }
        // The temp file sits in the same folder under the target's name with a leading dot, so a
        // partial download never occupies the target path.
        File tempFile = new File(targetFile.getParentFile(), "." + targetFile.getName());

        InputStream bodyIs = body.byteStream();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tempFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        boolean result = false;
        if (out == null) {
            return false;
        }

        byte data[] = new byte[16384];
        long totalBytesRead = 0;
        try {
            int count;
            while ((count = bodyIs.read(data)) > 0) {
                out.write(data, 0, count);
                totalBytesRead += count;
                // Each running total goes to the callback, which is how bytesDownloaded grows.
                progressCallback.onBytesWritten(totalBytesRead);
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only a fully read body replaces the target: an existing file is deleted first, and the
        // result is whether the rename succeeded.
        if (result) {
            if (targetFile.exists() && targetFile.isFile()) {
                targetFile.delete();
            }
            result = tempFile.renameTo(targetFile);
        }
        return result;
    }
}
