/*
 * Records one input event with its settings, timestamp and position, plus public mutable progress
 * fields left for callers to set.
 */
package com.android.inputmethod.composing;

import com.android.inputmethod.latin.settings.SettingsValues;

public final class InputState {
    public final SettingsValues settings;
    public final InputEvent event;

    public final long timestamp;
    public final int posX;
    public final int posY;

    public int maxLength = 0;

    public boolean isRecorded = false;
    public boolean isStarted = false;
    public boolean isUpdated = false;

    public InputState(SettingsValues settings, InputEvent event,
            long timestamp, int posX, int posY) {
        this.settings = settings;
        this.event = event;
        this.timestamp = timestamp;
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * Keeps the largest length reported so far; since maxLength starts at 0, negative or smaller
     * values leave it unchanged.
     */
    public final void updateMaxLength(int newLength) {
        maxLength = Math.max(maxLength, newLength);
    }
}
