/*
 * Runs page-requested timers on the main looper. Each ScheduledTask is a Runnable posted with its
 * delay, posted again after firing when it repeats, and removed from the tracked list once done.
 * cancelAll flags every tracked task and drops all pending posts, so a task already running
 * finishes its listener call but does not post again.
 */
package com.brinelin.gosticker.web.browser.webview;

import android.os.Handler;
import android.os.Looper;

import com.brinelin.gosticker.web.bridge.JsCallScript;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TimerScheduler {

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write list lets run() unschedule tasks while cancelAll iterates.
     */
    private List<ScheduledTask> tasks = new CopyOnWriteArrayList<>();

    final void cancelAll() {
        Iterator<ScheduledTask> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            iterator.next().cancelled = true;
        }
        tasks.clear();

        // A null token removes every posting on this handler, including every pending
        // ScheduledTask.
        handler.removeCallbacksAndMessages(null);
    }

    final void schedule(ScheduledTask task) {
        // A repeating task calls schedule again after each run; this check keeps its list entry
        // single while a new post is made each time.
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
        // run() relies on owner, so a task must pass through schedule before it can run.
        task.owner = this;
        handler.postDelayed(task, task.delayMillis);
    }

    final void unschedule(ScheduledTask task) {
        tasks.remove(task);
    }

    static final class ScheduledTask implements Runnable {
        JsCallScript request;
        private long delayMillis;
        private boolean repeat;
        TimerScheduler owner;
        boolean cancelled = false;

        private TimerListener listener;

        ScheduledTask(String callback, long delayMillis, boolean repeat, TimerListener listener) {
            this.request = new JsCallScript(callback);
            this.delayMillis = delayMillis;
            this.repeat = repeat;
            this.cancelled = false;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (cancelled) {
                this.owner.unschedule(this);
                return;
            }
            if (this.listener != null) {
                this.listener.onTimer(this);
            }

            // cancelled is checked again because it may have been set during the listener call.
            // Example: repeat=true with 1000 ms fires about every second until cancelAll.
            if (!repeat || cancelled) {
                this.owner.unschedule(this);
            } else {
                this.owner.schedule(this);
            }
        }
    }

    public interface TimerListener {
        void onTimer(ScheduledTask task);
    }
}
