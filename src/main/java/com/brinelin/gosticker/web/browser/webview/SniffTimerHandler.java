/*
 * Handles the SniffSetTimer message from page script by scheduling a ScheduledTask on the host
 * bridge's TimerScheduler that evaluates the message's callback script each time it fires. Any
 * other message returns false so another handler can take it.
 */
package com.brinelin.gosticker.web.browser.webview;

import android.text.TextUtils;

import com.brinelin.gosticker.web.bridge.JsHandler;
import com.brinelin.gosticker.web.bridge.JsMessage;

import org.json.JSONObject;

public class SniffTimerHandler extends JsHandler<BrowserJsBridge> {

    private static final String TAG = "SniffTimerHandler";

    public SniffTimerHandler(BrowserJsBridge host) {
        super(host);
    }

    @Override
    public final void release() {
        super.release();
    }

    @Override
    public final boolean handleJsMessage(JsMessage msg) {
        if ("SniffSetTimer".equals(msg.name) && msg.json != null) {
            JSONObject json = msg.json;
            String callback = msg.callback;
            // A missing millisec gives a 0 ms delay, and a missing repeat gives a one-shot timer.
            long delay = json.optLong("millisec");
            boolean repeat = json.optBoolean("repeat");

            // With an empty callback nothing is scheduled, but the message is still claimed by
            // returning true.
            if (!TextUtils.isEmpty(callback)) {
                TimerScheduler.ScheduledTask task = new TimerScheduler.ScheduledTask
                        (callback, delay, repeat, new TimerScheduler.TimerListener() {
                            @Override
                            public void onTimer(TimerScheduler.ScheduledTask task) {
                                evaluateCallback(task.request);
                            }
                        });
                host.timers.schedule(task);
            }

            return true;
        }
        return false;
    }
}
