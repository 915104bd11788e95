/*
 * Computes the speed and reports progress for one Downloader each time scheduleProgress posts it;
 * it does not reschedule itself.
 */
package com.brinelin.gosticker.web.download;

import android.os.SystemClock;

final class ProgressRunnable implements Runnable {
    final Downloader downloader;

    ProgressRunnable(Downloader downloader) {
        this.downloader = downloader;
    }

    @Override public final void run() {
        // Removes other pending posts of this runnable, so queued duplicates collapse into this
        // one report.
        downloader.handler.removeCallbacks(this);

        final SpeedTracker speedTracker = downloader.speedTracker;
        final long currentBytes = downloader.bytesDownloaded;
        final long sampleTime = SystemClock.elapsedRealtime();

        speedTracker.currentBytes = currentBytes;
        // Whole seconds by integer division. For example, 32768 bytes more than bytesAtSample
        // after 2300 ms gives a delta of 2 and a speed of 16384 bytes per second, and a new sample
        // starts.
        final long deltaTime = (sampleTime - speedTracker.lastSampleTime) / 1000;

        // need at least 1 sec sampling interval
        if (deltaTime >= 1) {
            speedTracker.speed = (speedTracker.currentBytes - speedTracker.bytesAtSample) / deltaTime;
            // start a new sample every 2 secs
            if (deltaTime >= 2) {
                speedTracker.bytesAtSample = speedTracker.currentBytes;
                speedTracker.lastSampleTime = sampleTime;
            }
        }
        speedTracker.lastUpdateTime = sampleTime;


        if (downloader.listener != null && !downloader.cancelled) {
            downloader.listener.onProgress(downloader.bytesDownloaded, downloader.totalBytes);
        }
    }
}
