package com.android.inputmethod.composing;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Holds text already taken from events plus the pending text of each composing step. The composing
 * text is the former followed by the latter.
 */
public final class TextComposer {
    private final ArrayList<ComposingStep> steps = new ArrayList<>();

    private StringBuilder rawText;
    private SpannableStringBuilder spannedText;

    public TextComposer(String rawText) {
        steps.add(new AccentComposer());
        this.rawText = new StringBuilder(rawText);
        this.spannedText = new SpannableStringBuilder();
    }

    public final void reset() {
        rawText.setLength(0);
        spannedText.clear();
        for (ComposingStep step : steps) {
            step.reset();
        }
    }

    /**
     * Rebuilt from scratch on every call, so it never keeps text a step has since dropped.
     */
    private void rebuildSpannedText() {
        spannedText.clear();
        // Append the texts from the last composing step to the first.
        for (int i = steps.size() - 1; i >= 0; --i) {
            spannedText.append(steps.get(i).getText());
        }
    }

    /**
     * Starts processing an input event.
     */
    public final InputEvent handleEvent(ArrayList<InputEvent> log, InputEvent event) {
        ArrayList<InputEvent> previousLog = new ArrayList<>(log);

        for (ComposingStep step : steps) {
            event = step.process(event);
            if (event.isSuppressed()) {
                // A suppressed event is not passed on to the following steps.
                break;
            }
        }

        // The steps may have updated their text, so the spanned text is
        // rebuilt regardless.
        rebuildSpannedText();

        return event;
    }

    public final void applyEvent(InputEvent event) {
        // A suppressed event was used up by a step, such as a delete that only dropped an accent.
        if (event != null && !event.isSuppressed()) {
            // -5 is the delete key code
            if (-5 == event.keyCode) {
                // Deletes one whole code point, so a surrogate pair goes in one press. Empty text
                // is left unchanged.
                final int length = rawText.length();
                if (length > 0) {
                    int codePoint = rawText.codePointBefore(length);
                    int size = Character.charCount(codePoint);
                    rawText.delete(length - size, length);
                }
            } else {
                CharSequence textToCommit = event.getTextToCommit();
                if (!TextUtils.isEmpty(textToCommit)) {
                    rawText.append(textToCommit);
                }
            }
        }
        // Runs even when the event is null.
        rebuildSpannedText();
    }

    public final CharSequence getComposingText() {
        return new SpannableStringBuilder(rawText).append(spannedText);
    }
}
