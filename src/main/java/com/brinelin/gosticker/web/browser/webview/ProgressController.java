/*
 * Animates a ProgressBar using two TimerTasks on one Timer. A fake task creeps the bar toward 90
 * while the real page progress is low, and an increment task runs the bar to 100 and then hides
 * it. The tasks run on the Timer thread and only post messages to a main-looper Handler, which is
 * the only code that touches the bar. The caller writes progress and decides which task to start;
 * cancel is final because it nulls the Timer, after which schedule and updateProgress start
 * nothing.
 */
package com.brinelin.gosticker.web.browser.webview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public final class ProgressController implements Handler.Callback {

    /**
     * Ceiling for fake progress; BrowserWebView switches to real values at or above it.
     */
    public final int MAX_FAKE_PROGRESS = 90;
    ProgressBar progressBar;
    public int progress = 0;
    int fakeProgress = 0;
    int incrementProgress = 0;

    TimerTask fakeTask;
    TimerTask incrementTask;
    Timer timer = new Timer();
    /**
     * Milliseconds per step for both tasks, so a full 0 to 100 run takes about 1.8 s.
     */
    int period = 18;

    Handler handler = new Handler(Looper.getMainLooper(), this);

    public ProgressController(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // 1113 sets the bar to arg1; 1114 hides the bar and resets it to 0 for the next load.
        switch (msg.what) {
            case 1113: // UPDATE_PROGRESS
                if (progressBar != null) {
                    progressBar.setProgress(msg.arg1);
                }
                break;
            case 1114: // HIDE_PROGRESS
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                }
                break;
        }
        return false;
    }

    public final synchronized void updateProgress() {
        // If the bar already shows 100 it hides at once. Otherwise one increment task climbs from
        // the bar's current value by 1 per period. Example: from 60 it takes 40 ticks, about 720
        // ms, to reach 100, and the next tick cancels the task and posts the hide.
        cancelFakeTask();
        if (progressBar == null) {
            return;
        }
        int oldProgress = progressBar.getProgress();
        if (oldProgress >= 100) {
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(0);
            cancelIncrementTask();
            return;
        }

        if (incrementTask == null && timer != null) {
            incrementProgress = oldProgress;
            incrementTask = new TimerTask() {
                @Override
                public void run() {
                    if (progressBar != null) {
                        incrementProgress++;
                        if (incrementProgress <= 100) {
                            Message msg = handler.obtainMessage(1113, incrementProgress, 0);
                            handler.sendMessage(msg);
                        } else {
                            cancelIncrementTask();
                            Message msgHide = handler.obtainMessage(1114);
                            handler.sendMessage(msgHide);
                        }
                    }
                }
            };
            timer.schedule(incrementTask, 0, period);
        }
    }

    final synchronized void cancelIncrementTask() {
        if (incrementTask != null) {
            incrementTask.cancel();
            incrementTask = null;
        }
    }

    public final void cancelFakeTask() {
        if (fakeTask != null) {
            fakeTask.cancel();
            fakeTask = null;
        }
    }

    synchronized void cancel() {
        // Pending messages are removed first so no queued update reaches the bar, then the tasks
        // and Timer are stopped. A cancelled Timer cannot be reused, so it is nulled.
        handler.removeCallbacksAndMessages(null);
        cancelIncrementTask();
        cancelFakeTask();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        progressBar = null;
    }

    public synchronized void schedule() {
        // Only one animation runs at a time, and a running increment task also blocks fake
        // progress so the bar does not fall back.
        if (fakeTask != null || incrementTask != null) {
            return;
        }

        if (timer == null) {
            return;
        }

        fakeProgress = 0;
        fakeTask = new TimerTask() {
            @Override
            public void run() {
                if (progressBar != null) {
                    if (fakeProgress <= MAX_FAKE_PROGRESS) {
                        fakeProgress++;
                        // Blends 90% fake with 10% real progress. Example: fakeProgress 50 and
                        // progress 30 give 45 + 3 = 48. fakeProgress stops at 91, after which the
                        // task posts nothing until it is cancelled.
                        Message msg = handler.obtainMessage(1113, (int) (fakeProgress * 0.9 +
                                progress * 0.1), 0);
                        handler.sendMessage(msg);
                    }
                }
            }
        };
        timer.schedule(fakeTask, 0, period);
    }
}
