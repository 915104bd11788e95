/*
 * Mirrors a finger on the view onto the keyboard's -5 key. Down presses it, and up or cancel
 * releases it and clears its highlight, while the view's pressed state follows along.
 */
package com.android.inputmethod.keyboard.expression.emojipanel;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.keyboard.KeyboardView;

/**
 * Forwards touches on the emoji panel's delete button to the keyboard as delete key (-5) events.
 */
public final class DeleteKeyTouchListener implements View.OnTouchListener {
    /**
     * Defaults to the shared keyboard instance; the panel replaces it when it installs this
     * listener.
     */
    public KeyboardView keyboard = KeyboardView.instance;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                keyboard.pressKey(-5, 0, true);
                view.setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                final float x = event.getX();
                final float y = event.getY();
                // Outside the view's bounds only the background is cleared; the key stays pressed
                // until up or cancel.
                if ((x < 0.0f) || (view.getWidth() < x) || (y < 0.0f) || (view.getHeight() < y))
                    view.setBackgroundColor(Color.TRANSPARENT);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                keyboard.releaseKey(-5, -1, -1, false);
                keyboard.setKeyHighlighted(-5, false);
                view.setPressed(false);
                return true;
        }
        return false;
    }
}
