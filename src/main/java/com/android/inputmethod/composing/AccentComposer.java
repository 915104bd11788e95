/*
 * Composes dead-key accents with the next typed character, as the composing step TextComposer adds
 * in its constructor. process keeps appendable code points, such as the spacing accents
 * createDeadKey produces, in buffer and returns suppressed copies of the events it absorbs. When a
 * letter, a whitespace or a repeat of the last buffered code point arrives, it turns the buffer
 * into a fresh chain of code-point events through buildEvents and empties the buffer. AccentTables
 * maps combining marks to spacing forms and back, and accent-letter pairs to stroked letters;
 * getText exposes the pending buffer while composing.
 */
package com.android.inputmethod.composing;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.android.inputmethod.latin.SuggestedWords;

import java.text.Normalizer;

public final class AccentComposer implements ComposingStep {
    /**
     * Pending appendable code points in typing order; empty means no composition is in progress,
     * and both branches of process that turn it into output clear it afterwards.
     */
    final StringBuilder buffer = new StringBuilder();

    /**
     * Turns text into a linked chain of CODE_INPUT events, one per code point, in reading order.
     * It walks backwards from the end so each new event can point at the one built before it: for
     * "ab" the first pass builds b, the second builds a with next = b, and a is returned. Each
     * event copies refEvent's keyCode, has flags 0 so it is neither appendable nor suppressed, and
     * no suggestion, as the constructor requires for this type. Empty text returns refEvent
     * unchanged.
     */
    private static InputEvent buildEvents(CharSequence text, InputEvent refEvent) {
        int length = text.length();
        if (length <= 0) {
            return refEvent;
        }
        InputEvent events = null;
        for (;;) {
            // codePointBefore with the charCount step below keeps a surrogate pair together as one
            // event.
            int codePoint = Character.codePointBefore(text, length);
            final int type = InputEvent.CODE_INPUT;
            final CharSequence newText = null;
            final int posX = -4;
            final int posY = -4;
            final SuggestedWords.SuggestedWordInfo suggestion = null;
            final int flags = 0;
            final InputEvent next = events;
            events = new InputEvent(type, newText, codePoint, refEvent.keyCode,
                    posX, posY, suggestion, flags, next);
            length -= Character.charCount(codePoint);
            if (length <= 0) {
                break;
            }
        }
        return events;
    }

    /**
     * Routes the event by buffer state: with an empty buffer only appendable events are absorbed;
     * with a pending buffer, whitespace or a repeat of the last code point flushes it as is,
     * delete drops its last code point, another appendable event extends it, and any other key is
     * composed with it. Absorbed events come back as suppressed copies, so TextComposer stops
     * passing them on and applyEvent commits nothing.
     */
    @Override
    public final InputEvent process(InputEvent event) {
        InputEvent newEvent;
        if (TextUtils.isEmpty(buffer)) {
            if (!event.isAppendable()) {
                newEvent = event;
            } else {
                buffer.appendCodePoint(event.codePoint);
                newEvent = InputEvent.suppressed(event);
            }
        } else if (Character.isWhitespace(event.codePoint)
                || event.codePoint == buffer.codePointBefore(buffer.length())) {
            // Only the buffered text is emitted; the triggering event's own code point is not in
            // the chain, so a dead grave (buffered as U+02CB) followed by a space yields U+02CB
            // alone.
            newEvent = buildEvents(buffer.toString(), event);
            buffer.setLength(0);
        } else if (event.isNoCodePoint()) {
            // -5 is the key code TextComposer.applyEvent treats as delete; other keys without a
            // code point pass through and leave the buffer intact.
            if (-5 != event.keyCode) {
                newEvent = event;
            } else {
                // Trims one code point, two chars for a surrogate pair; the buffer is non-empty in
                // this branch, so codePointBefore is in range. Deleting the last one empties the
                // buffer and ends the composition with no output.
                int length = buffer.length();
                length -= Character.charCount(buffer.codePointBefore(length));
                buffer.setLength(length);
                newEvent = InputEvent.suppressed(event);
            }
        } else if (event.isAppendable()) {
            buffer.appendCodePoint(event.codePoint);
            newEvent = InputEvent.suppressed(event);
        } else {
            // The typed character goes first and each buffered code point is applied in order,
            // either replacing it with a stroked letter or appending a combining mark, so NFC can
            // merge base and marks. Example: a dead grave buffers U+02CB; typing e gives e plus
            // U+0300, which NFC turns into U+00E8.
            StringBuilder sb = new StringBuilder();
            sb.appendCodePoint(event.codePoint);
            for (int i = 0; i < buffer.length();) {
                int codePoint = buffer.codePointAt(i);
                i += Character.isSupplementaryCodePoint(codePoint) ? 2 : 1;
                char combined = AccentTables.combineAccent(codePoint, event.codePoint);
                if (combined != 0) {
                    sb.setCharAt(0, combined);
                } else {
                    // Turns a buffered spacing accent back into its combining mark;
                    // SparseIntArray.get returns 0 when the key is absent, so an unmapped code
                    // point is appended as itself.
                    int accent = AccentTables.combiningToAccent.get(codePoint);
                    accent = (accent != 0) ? accent : codePoint;
                    sb.appendCodePoint(accent);
                }
            }
            // NFC merges a letter and its marks into one precomposed character where Unicode
            // defines one; otherwise the marks stay separate.
            String normalizedText = Normalizer.normalize(sb, Normalizer.Form.NFC);
            newEvent = buildEvents(normalizedText, event);
            buffer.setLength(0);
        }
        return newEvent;
    }

    @Override
    public final void reset() {
        buffer.setLength(0);
    }

    /**
     * Returns the buffer itself rather than a snapshot; TextComposer.rebuildSpannedText appends
     * its current contents after each event.
     */
    @Override
    public final CharSequence getText() {
        return buffer;
    }

    /**
     * Static lookup tables filled once by the static initializers below, in source order.
     */
    static final class AccentTables {
        /**
         * Keyed by addAccentPair's first argument, a combining mark such as U+0300, with a spacing
         * form such as U+02CB as value; createDeadKey reads it to turn a dead key into that
         * spacing form.
         */
        static final SparseIntArray accentToCombining = new SparseIntArray();
        /**
         * The reverse map, spacing form to combining mark, which process reads when composing.
         */
        static final SparseIntArray combiningToAccent = new SparseIntArray();

        /**
         * append is tuned for ascending keys but falls back to an ordinary put when a key is
         * smaller, so the unordered keys added here still land correctly.
         */
        private static void addAccentPair(int accent, int combining) {
            accentToCombining.append(accent, combining);
            combiningToAccent.append(combining, accent);
        }

        static {
            addAccentPair(0x300, 0x2cb); // grave
            addAccentPair(0x301, 0x00b4); // acute
            addAccentPair(0x302, 0x2c6); // circum (caret)
            addAccentPair(0x303, 0x2dc); // tilde
            addAccentPair(0x304, 0x00af); // macron
            addAccentPair(0x306, 0x02d8); // breve
            addAccentPair(0x307, 0x02d9); // dot
            addAccentPair(0x308, 0x00a8); // diaresis
            addAccentPair(0x309, 0x02c0); // hook
            addAccentPair(0x30a, 0x02da); // ring
            addAccentPair(0x30b, 0x02dd); // dblacute
            addAccentPair(0x30c, 0x02c7); // hacek
            addAccentPair(0x30d, 0x02c8); // upright
            addAccentPair(0x312, 0x02bb); // turned comma
            addAccentPair(0x313, 0x1fbd); // comma above
            addAccentPair(0x314, 0x02bd); // reversed comma
            addAccentPair(0x315, 0x02bc); // comma above right
            addAccentPair(0x31b, 0x0027); // horn
            addAccentPair(0x323, 0x002e); // dot below
            addAccentPair(0x327, 0x00b8); // cedilla
            addAccentPair(0x328, 0x02db); // ogonek
            addAccentPair(0x329, 0x02cc); // under line
            addAccentPair(0x331, 0x02cd); // under macron
            addAccentPair(0x335, 0x002d); // strikethrough
        }

        static {
            // One-way extras: these tone marks and koronis map to the same spacing forms as grave,
            // acute and comma above, while the reverse map keeps the earlier pairs.
            accentToCombining.append(0x0340, 0x02cb); // grave tone mark

            accentToCombining.append(0x0341, 0x00b4); // acute tone mark

            accentToCombining.append(0x0343, 0x1fbd); // koronis

            // Lets a buffered ASCII grave, caret or tilde compose with a letter like the spacing
            // accents do.
            combiningToAccent.append(0x0060, 0x0300); // grave
            combiningToAccent.append(0x005e, 0x0302); // circumflex
            combiningToAccent.append(0x007e, 0x0303); // tilde
        }

        private static final SparseIntArray strokeLetters = new SparseIntArray();

        private static void addStrokePair(int letter, int strokeLetter) {
            // Each key is 0x2d, the strikethrough spacing form from the table above, in the high
            // 16 bits with the letter below, matching the (first << 16) | second key combineAccent
            // builds; since process passes the buffered code point first, a buffered 0x2d followed
            // by D gives U+0110.
            strokeLetters.put(0x2d0000 | letter, strokeLetter);
        }

        static {
            addStrokePair('D', 0x110);
            addStrokePair('G', 0x1e4); // G-stroke
            addStrokePair('H', 0x126);
            addStrokePair('I', 0x197);
            addStrokePair('L', 0x141);
            addStrokePair('O', 0x000d8); // O-stroke
            addStrokePair('T', 0x166);
            addStrokePair('d', 0x111);
            addStrokePair('g', 0x1e5); // g-stroke
            addStrokePair('h', 0x127);
            addStrokePair('i', 0x268);
            addStrokePair('l', 0x142);
            addStrokePair('o', 0x0f8); // o-stroke
            addStrokePair('t', 0x167);
        }

        /**
         * Convert characters to +stroke, if they exist (has result) or zero (no result).
         */
        public static char combineAccent(int letter, int accentCombining) {
            // Returns 0 through the explicit default when no pair matches, which process reads as
            // no combination; the int is narrowed to char, and every stored value fits in one.
            int stroked = strokeLetters.get((letter << 16) | accentCombining, 0);
            return (char) stroked;
        }
    }
}
