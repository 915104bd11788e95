/*
 * Describes one file download. Its inputs are the URL, target directory, optional file name,
 * expected MD5 and reuse flag. Its results are the state, byte counts and final path, filled in by
 * DownloadStarter and FileDownloadCallback. execute hands the task to a DownloadStarter, and the
 * listeners are told of progress, success and cancellation.
 */
package com.brinelin.gosticker.web.download;

import java.io.File;
import java.util.ArrayList;

/**
 * a implements for file download task
 */
public final class FileDownloadTask extends DownloadTask {
    /**
     * Takes the simple name of DownloadTask, not of this class.
     */
    static final String TAG = DownloadTask.class.getSimpleName();

    // Enumerations
    public static final int STATE_NONE = 0;
    /**
     * Apart from STATE_NONE, the values are distinct powers of two.
     */
    public static final int STATE_STARTED = 2;
    public static final int STATE_COMPLETED = 8;
    public static final int STATE_FAILED = 4;
    public static final int STATE_CANCELED = 16;

    /* listeners */
    public ArrayList<TaskListener> listeners;
    private long startTime;


    public String fileName;
    public boolean reuseExisting;

    public int state;

    String url;
    File directory;
    String expectedMd5;

    long totalBytes;
    long downloadedBytes;

    String filePath;

    public Downloader downloader;

    public FileDownloadTask(String url, File directory) {
        listeners = new ArrayList<>();
        state = STATE_NONE;
        this.startTime = System.currentTimeMillis();
        this.url = url;
        this.directory = directory;
        this.expectedMd5 = null;
    }

    /** Starts the download; the listeners hear of it on the main thread. */
    public void execute() {
        // Runs synchronously: the file checks, including hashing an existing file, happen on the
        // calling thread before the request is enqueued.
        new DownloadStarter(this).run();
    }

    final void notifySuccess() {
        for (TaskListener l : listeners) {
            l.onSuccess(this);
        }
    }

    @Override public final String getFilePath() {
        return filePath;
    }

    @Override public final long getDownloadedBytes() {
        return downloadedBytes;
    }

    @Override public final long getTotalBytes() {
        return totalBytes;
    }
}
