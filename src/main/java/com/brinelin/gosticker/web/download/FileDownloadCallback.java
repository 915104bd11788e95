/*
 * Turns Downloader outcomes into FileDownloadTask state and forwards them to the task's listeners,
 * on the Downloader's handler thread.
 */
package com.brinelin.gosticker.web.download;

import java.io.File;

/**
 * a callback for file download 
 */
final class FileDownloadCallback implements Downloader.DownloadCallback {
    final FileDownloadTask task;

    FileDownloadCallback(FileDownloadTask task) {
        this.task = task;
    }

    @Override public void onProgress(long downloadedBytes, long totalBytes) {
        // A zero count keeps the previous value, while totalBytes is always overwritten.
        if(downloadedBytes>0){
            task.downloadedBytes = downloadedBytes;
        }
        task.totalBytes = totalBytes;
        for (DownloadTask.TaskListener l : task.listeners) {
            l.onProgress(task);
        }
    }

    @Override public void onSuccess(Downloader downloader) {
        task.totalBytes = downloader.totalBytes;
        task.downloadedBytes = task.totalBytes;
        // filePath is set only when the rename succeeded; otherwise it keeps its earlier value.
        File tempFile = downloader.destFile;
        if (tempFile != null) {
            task.filePath = tempFile.getAbsolutePath();
        }
        task.state = FileDownloadTask.STATE_COMPLETED;
        task.notifySuccess();
    }

    @Override public void onCancelled(){
        task.state = FileDownloadTask.STATE_CANCELED;
        for (DownloadTask.TaskListener l : task.listeners) {
            l.onCancelled();
        }
    }

    /**
     * TaskListener has no error method, so failures also reach listeners as onCancelled; only
     * task.state tells STATE_FAILED apart from STATE_CANCELED.
     */
    @Override public void onError(){
        task.state = FileDownloadTask.STATE_FAILED;

        for (DownloadTask.TaskListener l : task.listeners) {
            l.onCancelled();
        }
    }
}
