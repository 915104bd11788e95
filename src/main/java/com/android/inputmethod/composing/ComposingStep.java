/*
 * A stage of the composing chain: it takes an input event, returns one, and can be reset.
 */
package com.android.inputmethod.composing;

/**
 * One step that an input event passes through before its text reaches the field.
 */
public interface ComposingStep {
    InputEvent process(InputEvent event);

    void reset();

    /** The text this step holds back for now. */
    CharSequence getText();
}
