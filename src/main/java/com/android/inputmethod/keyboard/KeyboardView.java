/*
 * The key calls the panels make on the keyboard: press, release and highlight by key code.
 * LatinIME implements it.
 */
package com.android.inputmethod.keyboard;

/**
 * What the panels press on the keyboard: key -5 deletes.
 */
public interface KeyboardView {
    /** The default target, which presses nothing; the keyboard service replaces it. */
    KeyboardView instance = new KeyboardView() {
        @Override
        public void pressKey(int code, int repeatCount, boolean isSinglePointer) {
        }

        @Override
        public void releaseKey(int code, int x, int y, boolean isRepeat) {
        }

        @Override
        public void setKeyHighlighted(int code, boolean highlighted) {
        }
    };

    void pressKey(int code, int repeatCount, boolean isSinglePointer);

    /** The key takes effect on release. */
    void releaseKey(int code, int x, int y, boolean isRepeat);

    void setKeyHighlighted(int code, boolean highlighted);
}
