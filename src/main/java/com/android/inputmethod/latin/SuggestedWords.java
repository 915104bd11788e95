/*
 * Empty type holders with private constructors, so neither class can be created outside itself.
 */
package com.android.inputmethod.latin;

/**
 * The suggestion strip's words; the composing code names a picked suggestion by its type only.
 */
public final class SuggestedWords {
    private SuggestedWords() {}

    public static final class SuggestedWordInfo {
        private SuggestedWordInfo() {}
    }
}
