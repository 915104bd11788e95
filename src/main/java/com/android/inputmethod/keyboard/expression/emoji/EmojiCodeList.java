/*
 * Holds one emoji category's code strings, built either from raw strings that may be decoded from
 * hex code points or from a ready list. Decoding keeps only the text before the first '|' and
 * turns each comma-separated hex value into one code point, so "41,42|x" becomes "AB".
 */
package com.android.inputmethod.keyboard.expression.emoji;

import java.util.ArrayList;
import java.util.List;

public final class EmojiCodeList {
    private static final String splitSeparator = "\\|";
    private static final String commaSeparator = ",";
    public int category;
    public List<String> codes;
    public int variant;

    /**
     * When decode is false the strings are stored exactly as given. The order of codeStrings is
     * kept either way. A part that is not valid hex makes Integer.parseInt throw
     * NumberFormatException out of this constructor.
     */
    public EmojiCodeList(String[] codeStrings, int variant, int category, boolean decode) {
        this.codes = new ArrayList<>();
        this.category = category;
        for (int i = 0; i < codeStrings.length; i++) {
            String code = decode ? decodeCodePoints(codeStrings[i]) : codeStrings[i];
            this.codes.add(code);
        }
        this.variant = variant;
    }

    public EmojiCodeList(ArrayList<String> list, int category) {
        this.codes = new ArrayList<>();
        this.category = category;
        this.codes.addAll(list);
        // Lists built this way always get variant 0.
        this.variant = 0;
    }

    // Uses the part before the first '|' and turns its comma-separated hex code points into text
    private static String decodeCodePoints(String str) {
        String[] split = str.split(splitSeparator, -1);
        if (split.length > 1) {
            str = split[0];
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String hex : str.split(commaSeparator)) {
            stringBuilder.appendCodePoint(Integer.parseInt(hex, 16));
        }
        return stringBuilder.toString();
    }
}
