/*
 * Receives the OkHttp result for a request started by DownloadStarter, on OkHttp's callback
 * thread. On a 200 or 206 response with a body, it sets the Downloader's totals, streams the body
 * into the temp file from the resume offset while updating progress, and then renames the temp
 * file to its final name. Every outcome ends in Downloader.finish, which reports to the listener
 * on the Downloader's handler.
 */
package com.brinelin.gosticker.web.download;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * handles the http response of a download request
 */
final class DownloadResponseCallback implements Callback {
    final Downloader downloader;
    final String url;

    DownloadResponseCallback(Downloader downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    @Override public final void onFailure(Call call, IOException e) {
        // A network failure is reported as cancelled, not as an error, so listeners get
        // onCancelled.
        downloader.finish(false, true, "IOException - " + e.getMessage());
    }

    @Override public final void onResponse(Call call, Response response) {
        int statusCode = response.code();
        Downloader.scheduleProgress(downloader);
        ResponseBody body = response.body();
        boolean cancelled = false;
        boolean success;
        if (body != null && downloader.tempFile != null && (statusCode == 200 || statusCode == 206)) {
            // A 200 answer carries the whole file, whatever range was asked for.
            if (statusCode == 200) {
                downloader.resumeOffset = 0L;
            }
            long resumeOffset = downloader.resumeOffset;
            // A missing or unparsable Content-Length leaves totalBytes at its previous value,
            // which DownloadStarter sets to 0.
            String contentLength = response.header("Content-Length", "");
            if (!TextUtils.isEmpty(contentLength)) {
                try {
                    downloader.totalBytes = Long.parseLong(contentLength);
                } catch (Throwable e) {
                }
            }
            // a partial response only carries the remaining bytes
            if (statusCode == 206) {
                // For example, resuming at 8192 with a Content-Length of 1808 gives a total of
                // 10000.
                downloader.totalBytes = downloader.totalBytes + downloader.resumeOffset;
            }
            downloader.bytesDownloaded = 0L;
            success = Downloader.writeResponse(body, downloader.tempFile, resumeOffset, new Downloader.ChunkListener() {
                @Override public final void onBytesWritten(long totalBytesWritten) {
                    // Progress counts the bytes already in the temp file, so it continues from the
                    // resume offset rather than from zero.
                    downloader.bytesDownloaded = totalBytesWritten + downloader.resumeOffset;
                    Downloader.scheduleProgress(downloader);
                }
            });
            if (success) {
                File tempFile = downloader.tempFile;
                String name = downloader.fileName;
                if (TextUtils.isEmpty(name)) {
                    name = Downloader.getFileNameFromUrl(downloader.url);
                }
                File file = null;
                // If no name can be derived or the rename fails, destFile stays null, but the
                // download still counts as a success.
                if (!TextUtils.isEmpty(name)) {
                    file = Downloader.renameToUnique(tempFile, new File(tempFile.getParentFile(), name));
                }
                if (file != null) {
                    downloader.destFile = file;
                }
            }
        } else {
            // A null body, a missing temp file or any other status is reported through
            // onCancelled.
            success = false;
            cancelled = true;
        }
        // Closing the response also closes the body stream that writeResponse read.
        response.close();
        downloader.finish(success, cancelled, "HTTPStatusCode - ".concat(String.valueOf(statusCode)));
    }
}
