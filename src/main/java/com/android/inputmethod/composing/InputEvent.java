/*
 * Describes one input event as a set of final fields, with an optional next link that chains
 * several events, as AccentComposer does when it emits composed text. Flag bits record whether a
 * composing step may buffer the event (appendable), whether it is repeatable, and whether a step
 * has consumed it (suppressed); suppressed returns a flagged copy instead of changing the
 * original. getTextToCommit turns an event into the text TextComposer.applyEvent appends.
 */
package com.android.inputmethod.composing;

import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.common.StringUtils;

public final class InputEvent {
    /**
     * One of the CODE_ constants below or one of the bare values getTextToCommit lists; it selects
     * what that method commits.
     */
    private final int type;

    public final CharSequence text;
    public final int codePoint;
    public final int keyCode;
    public final int posX;
    public final int posY;

    public final SuggestedWords.SuggestedWordInfo suggestion;

    private final int flags;
    /**
     * Next event in a chain, or null; AccentComposer.buildEvents links one event per code point
     * this way.
     */
    public final InputEvent next;

    /**
     * Throws RuntimeException unless suggestion is non-null exactly when type is
     * CODE_SUGGESTION_PICKED, so every factory for another type must pass null.
     */
    public InputEvent(int type, CharSequence text,
            int codePoint, int keyCode, int posX, int posY,
            SuggestedWords.SuggestedWordInfo suggestion,
            int flags, InputEvent next) {
        this.type = type;
        this.text = text;
        this.codePoint = codePoint;
        this.keyCode = keyCode;
        this.posX = posX;
        this.posY = posY;
        this.suggestion = suggestion;
        this.flags = flags;
        this.next = next;

        // Sanity check
        if (CODE_SUGGESTION_PICKED == type) {
            if (suggestion == null)
                throw new RuntimeException(
                        "Wrong event: SUGGESTION_PICKED event must have a non-null SuggestedWordInfo");
        } else {
            if (suggestion != null)
                throw new RuntimeException(
                        "Wrong event: only SUGGESTION_PICKED events may have a non-null SuggestedWordInfo");
        }
    }

    /**
     * Bit flags kept together in flags; one event may carry several.
     */
    private static final int FLAG_APPENDABLE = 1;
    private static final int FLAG_REPEATABLE = 1 << 1;
    private static final int FLAG_SUPPRESSED = 1 << 2;

    /**
     * A codePoint of -1 marks a key with no character, which AccentComposer then routes by
     * keyCode.
     */
    public final boolean isNoCodePoint() {
        return -1 == codePoint;
    }

    public final boolean isAppendable() {
        return (0 != (flags & FLAG_APPENDABLE));
    }

    public final boolean isRepeatable() {
        return (0 != (flags & FLAG_REPEATABLE));
    }

    public final boolean isSuppressed() {
        return (0 != (flags & FLAG_SUPPRESSED));
    }

    public final boolean isTextEvent() {
        return CODE_TEXT == type;
    }

    public final boolean isSuggestionPicked() {
        return CODE_SUGGESTION_PICKED == type;
    }

    /**
     * Builds a plain CODE_INPUT event that is never appendable, so AccentComposer composes a
     * pending accent with it rather than buffering it.
     */
    public static InputEvent create(int codePoint, int keyCode,
            int posX, int posY, boolean isRepeatable) {
        final int type = CODE_INPUT;
        final CharSequence newText = null;
        final SuggestedWords.SuggestedWordInfo suggestion = null;
        final int flags = isRepeatable ? FLAG_REPEATABLE : 0;
        final InputEvent next = null;
        return new InputEvent(type, newText, codePoint, keyCode, posX, posY,
                suggestion, flags, next);
    }

    /**
     * A dead key of a hardware keyboard: its combining accent, held as the accent's spacing form
     * until the next key.
     */
    public static InputEvent createDeadKey(int combiningAccent, int keyCode) {
        // A combining mark found in accentToCombining becomes its spacing form, for example U+0300
        // becomes U+02CB; any other code point is kept as given.
        int accent = AccentComposer.AccentTables.accentToCombining.get(combiningAccent, combiningAccent);
        // FLAG_APPENDABLE is what makes AccentComposer buffer this event instead of passing it on.
        return new InputEvent(CODE_INPUT, null, accent, keyCode, -1, -1, null, FLAG_APPENDABLE, null);
    }

    /**
     * Copies every field, next included, and adds FLAG_SUPPRESSED, leaving e itself unchanged.
     */
    public static InputEvent suppressed(InputEvent e) {
        int flags = e.flags | FLAG_SUPPRESSED;
        return new InputEvent(e.type, e.text, e.codePoint, e.keyCode, e.posX, e.posY,
                e.suggestion, flags, e.next);
    }

    /** 提交到输入框时，对应的提交部分 */
    public final CharSequence getTextToCommit() {
        // Suppression is checked before type, so a suppressed event of any type commits nothing.
        if (isSuppressed()) return "";
        switch (type) {
            case 0:
            case 2:
            case 3:
            case 7: return "";
            case CODE_INPUT: return StringUtils.codePointToString(codePoint);
            case CODE_TEXT:
            case CODE_SUGGESTION_PICKED:
            case 6: return text;
            default:
                // Any type outside the listed cases throws, so a new event type needs a case here.
                throw new RuntimeException("Unknown event type: " + type);
        }
    }

    public static final int CODE_INPUT                  = 1;
    public static final int CODE_TEXT                   = 4;
    public static final int CODE_SUGGESTION_PICKED      = 5;
}
