package com.brinelin.gosticker.web.download;

/**
 * calculate download speed metric
 */
final class SpeedTracker {
    long lastSampleTime;
    long currentBytes;
    long bytesAtSample;
    long lastUpdateTime;
    long speed;             // bytes per second
    long totalElapsed = 0;
    long pauseDuration = 0;
}
