/*
 * Holds the state of one HTTP download, shared by DownloadStarter, DownloadResponseCallback and
 * ProgressRunnable: URL, temp and final files, byte counts, resume offset, cancel flag and speed
 * tracker. Its static helpers derive a file name from a URL, move the finished temp file to a free
 * name, write a response body at an offset and provide the shared OkHttp client. Counts are
 * written on the OkHttp callback thread, while progress reports and the final outcome are posted
 * to the handler, so listener calls run on its thread.
 */
package com.brinelin.gosticker.web.download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.xl.thunder.common.net.volley.RequestManager;
import com.xl.thunder.common.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

/**
 * Download tool
 */
public final class Downloader {
    private final String tag;

    public boolean cancelled;

    public Handler handler;
    public Runnable progressRunnable;

    boolean progressEnabled;
    DownloadCallback listener;

    public okhttp3.Call call;

    /**
     * Stays true until a report is scheduled after some bytes were counted; while it is true,
     * scheduleProgress posts with no delay.
     */
    boolean firstReport = true;
    /**
     * Byte position in the temp file where the current response starts writing; it is 0 for a
     * fresh download or a 200 response.
     */
    long resumeOffset;

    String url;
    File tempFile;
    /**
     * Final file after a successful rename; it stays null when the rename was not possible.
     */
    File destFile;
    String fileName;

    /**
     * For a 206 response this is the full file size, which is Content-Length plus resumeOffset.
     */
    long totalBytes;
    /**
     * Includes resumeOffset, so it is the byte count of the whole file written so far.
     */
    long bytesDownloaded;

    /* progress metric */
    SpeedTracker speedTracker;

    Downloader(String tag, String url, File tempFile, Handler handler) {
        this.progressEnabled = true;
        this.speedTracker = new SpeedTracker();
        this.tag = tag;
        this.url = url;
        this.tempFile = tempFile;
        this.destFile = null;
        this.handler = (handler == null) ? (new Handler(Looper.getMainLooper())) : handler;
    }

    /**
     * Uses the last path segment as decoded by Uri, so a path ending in /dir/pic.png gives
     * pic.png. A segment with an encoded slash, an empty segment or a parse failure gives "".
     */
    static String getFileNameFromUrl(String url) {
        String fileName = "";
        if (TextUtils.isEmpty(url)) {
            return fileName;
        }

        try {
            Uri uri = Uri.parse(url);
            String path = uri.getLastPathSegment();
            if (!TextUtils.isEmpty(path) && !path.contains("/")) {
                fileName = path;
            }
        } catch (Exception e) {
        }

        return fileName;
    }

    /**
     * When the target exists, tries name-1 to name-999 and keeps the extension after the suffix,
     * so pic.png becomes pic-1.png. Returns null if all are taken or File.renameTo fails, and the
     * temp file then stays in place.
     */
    static File renameToUnique(File temp, File newFile) {
        if (newFile.exists()) {
            String name = FileUtils.getFileName(newFile.getPath());
            String ext = "";
            int dotIndex = name.lastIndexOf(".");
            if (dotIndex != -1) {
                ext = name.substring(dotIndex);
                name = name.substring(0, dotIndex);
            }

            for (int i = 1; i < 1000; i++) {
                String n = name + "-" + i + ext;
                File tmpFile = new File(newFile.getParentFile(), n);
                if (!tmpFile.exists()) {
                    newFile = tmpFile;
                    break;
                }
            }
        }
        if (newFile.exists()) {
            return null;
        } else {
            if (temp.renameTo(newFile)) {
                return newFile;
            } else {
                return null;
            }
        }
    }

    /**
     * OkHttp client, shared by all downloads
     */
    private static OkHttpClient client;

    /**
     * Built once from RequestManager's client via newBuilder, so it shares that client's
     * connection pool and dispatcher but uses a 5 second connect and a 10 second read timeout.
     */
    static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = RequestManager.getOkHttpClient().newBuilder().readTimeout(10, TimeUnit.SECONDS)
                    .connectTimeout(5, TimeUnit.SECONDS).build();
        }
        return client;
    }

    /**
     * Returns true only when the whole body was copied without an IOException. Writes use "rwd"
     * mode, which pushes each write's content to storage before returning, and start at range when
     * it is positive. The listener gets the running count of bytes written by this call at most
     * about every 500 ms, and once more at the end. The input stream is left open for the caller
     * to close.
     */
    static boolean writeResponse(ResponseBody response, File targetFile, long range, ChunkListener listener) {
        if (!targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }
        InputStream input = response.byteStream();
        RandomAccessFile output = null;
        try {
            output = new RandomAccessFile(targetFile, "rwd");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (output == null) {
            return false;
        }

        boolean succeed = false;
        byte[] buffer = new byte[16384];
        int read = 0;
        long totalRead = 0;
        long prevTime = SystemClock.elapsedRealtime();
        try {
            if (range > 0){
                output.seek(range);
            }
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
                totalRead += read;
                if (SystemClock.elapsedRealtime() - prevTime > 500) {
                    prevTime = SystemClock.elapsedRealtime();
                    listener.onBytesWritten(totalRead);
                }
            }
            listener.onBytesWritten(totalRead);

            succeed = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return succeed;
    }

    /**
     * Pending progress reports are removed before the outcome is posted, so no onProgress follows
     * it on the handler. The outcome is chosen in order: success, then cancelled, then error.
     */
    final void finish(final boolean success, final boolean cancelled, final String errorMsg) {
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
        handler.post(new Runnable() {
            @Override public void run() {
                if (listener != null) {
                    if (success) {
                        listener.onSuccess(Downloader.this);
                    } else if (cancelled) {
                        listener.onCancelled();
                    } else {
                        listener.onError();
                    }
                }
            }
        });
    }

    /**
     * Posts a progress report; the first one runs at once, later ones after one second
     */
    static void scheduleProgress(Downloader downloader) {
        // Nothing is posted while progress is disabled, no listener is set or the download is
        // cancelled. Repeated posts of the same runnable may queue up, but ProgressRunnable
        // removes its other pending posts when it runs.
        if (downloader.progressEnabled && downloader.listener != null && !downloader.cancelled) {
            long delay = downloader.firstReport ? 0L : 1000L;
            // firstReport ends only once bytes have been counted, so every report before data
            // arrives runs without delay.
            if (downloader.bytesDownloaded > 0L) {
                downloader.firstReport = false;
            }
            if (downloader.progressRunnable == null) {
                downloader.progressRunnable = new ProgressRunnable(downloader);
            }
            downloader.handler.postDelayed(downloader.progressRunnable, delay);
        }
    }

    /**
     * Download callback
     */
    public interface DownloadCallback {

        void onProgress(long downloadedBytes, long totalBytes);

        void onSuccess(Downloader downloader);

        void onCancelled();

        void onError();
    }

    /**
     * Collects the settings that DownloadStarter copies into a new Downloader; a null handler
     * means the main looper.
     */
    public static final class Builder {
        String url;

        File directory;

        String fileName;

        DownloadCallback listener;

        Handler handler;

        String tag;

        boolean reportProgress = true;

        public Builder(String tag) {
            this.tag = tag;
        }

    }

    /**
     * Called by writeResponse with the bytes written in the current call, not counting the resume
     * offset.
     */
    interface ChunkListener{
        void onBytesWritten(long totalBytesWritten);
    }
}
