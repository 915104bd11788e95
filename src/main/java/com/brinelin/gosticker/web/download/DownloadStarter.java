/*
 * Starts one FileDownloadTask on the calling thread. It first decides whether a file already in
 * the target directory can stand in for the download: by MD5 when one is expected, otherwise by
 * existence when reuse is allowed. If so, it completes the task at once. Otherwise it builds a
 * Downloader around a temp file named from the URL's hash, resumes from the temp file's last full
 * 4096-byte block with a Range header, and enqueues the request on the shared OkHttp client;
 * DownloadResponseCallback carries on from there.
 */
package com.brinelin.gosticker.web.download;

import android.os.SystemClock;
import android.text.TextUtils;

import com.xl.thunder.common.codec.Md5Utils;

import java.io.File;

import okhttp3.Request;

/**
 * a helper class for starting a file download
 */
public final class DownloadStarter implements Runnable {
    final FileDownloadTask task;

    public DownloadStarter(FileDownloadTask task) {
        this.task = task;
    }

    @Override public final void run() {
        task.state = FileDownloadTask.STATE_STARTED;
        String url = task.url;

        String name;
        if (!TextUtils.isEmpty(task.fileName)) {
            name = task.fileName;
        } else {
            name = Downloader.getFileNameFromUrl(url);
        }
        File finalFile = new File(task.directory, name);

        boolean fileExists;
        // With an expected MD5, an existing file is reused only when its hash matches, ignoring
        // case, and reuseExisting is not consulted.
        if (!TextUtils.isEmpty(task.expectedMd5) && finalFile.exists()) {
            String md5 = Md5Utils.getFileMd5(finalFile);
            fileExists = task.expectedMd5.equalsIgnoreCase(md5);
        } else {
            fileExists = task.reuseExisting && finalFile.exists();
        }

        if (fileExists) {
            // This path reports success directly on the calling thread, without creating a
            // Downloader.
            task.totalBytes = finalFile.length();
            task.downloadedBytes = task.totalBytes;
            task.filePath = finalFile.getAbsolutePath();
            task.state = FileDownloadTask.STATE_COMPLETED;
            task.notifySuccess();
            return;
        }

        FileDownloadCallback callback = new FileDownloadCallback(task);
        Downloader.Builder builder = new Downloader.Builder(FileDownloadTask.TAG);
        builder.url = url;
        builder.directory = task.directory;
        builder.fileName = name;
        // A null handler makes Downloader post its callbacks on the main looper. reportProgress
        // false means scheduleProgress posts nothing, so the task gets no onProgress calls from
        // this path.
        builder.handler = null;
        builder.listener = callback;
        builder.reportProgress = false;

        // the partial download is kept in a file named after the hash of the url
        File dir = builder.directory;
        // Because the temp name depends only on the URL, a later start for the same URL finds and
        // resumes the same partial file.
        String tempName = Md5Utils.md5(builder.url.getBytes()) + ".vbdl";
        File tempFile = new File(dir, tempName);
        Downloader downloader = new Downloader(builder.tag, builder.url, tempFile, builder.handler);
        downloader.fileName = builder.fileName;
        downloader.listener = builder.listener;
        downloader.progressEnabled = builder.reportProgress;
        task.downloader = downloader;

        downloader.cancelled = false;
        String requestUrl = downloader.url;
        downloader.bytesDownloaded = 0L;
        downloader.totalBytes = 0L;
        downloader.resumeOffset = 0L;
        downloader.firstReport = true;

        // resume from the last complete 4096-byte block of the temp file
        long length;
        long range;
        if (downloader.tempFile != null && downloader.tempFile.exists() && (length = downloader.tempFile.length()) > 4096L) {
            // For example, a temp file of 10000 bytes resumes at 8192 and requests bytes=8192-; a
            // file of 4096 bytes or less restarts at 0.
            range = length / 4096L * 4096L;
        } else {
            range = 0L;
        }

        SpeedTracker speedTracker = downloader.speedTracker;
        // Seeding the tracker with the resume point keeps the resumed bytes out of the first speed
        // sample.
        speedTracker.currentBytes = range;
        speedTracker.bytesAtSample = range;
        speedTracker.totalElapsed = 0L;
        speedTracker.pauseDuration = 0L;
        speedTracker.lastSampleTime = SystemClock.elapsedRealtime();
        speedTracker.lastUpdateTime = speedTracker.lastSampleTime;

        Request.Builder requestBuilder = null;
        try {
            requestBuilder = new Request.Builder().url(requestUrl).method("GET", null);
            if (range > 0L) {
                downloader.resumeOffset = range;
                requestBuilder.header("Range", "bytes=" + range + "-");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (requestBuilder == null) {
            // Failing to build the request, for instance on a malformed URL, is reported as
            // cancelled.
            downloader.finish(false, true, "Cannot create OKHttp builder");
            return;
        }
        downloader.call = Downloader.getClient().newCall(requestBuilder.build());
        downloader.call.enqueue(new DownloadResponseCallback(downloader, requestUrl));
    }
}
