package com.brinelin.gosticker.web.download;

/**
 * a task for downloading
 */
public abstract class DownloadTask {


    //get the file path after downloaded
    public abstract String getFilePath();

    //get the downloaded file size
    public abstract long getDownloadedBytes();

    //get the file total size
    public abstract long getTotalBytes();

    /**
     * FileDownloadCallback reports failures through onCancelled as well. Listeners tell the two
     * apart by the task state.
     */
    public interface TaskListener {
        void onProgress(DownloadTask task);
        void onSuccess(DownloadTask task);
        void onCancelled();
    }
}
