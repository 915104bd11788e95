/*
 * Type with only a private constructor, so no instance can be made.
 */
package com.android.inputmethod.latin.settings;

/**
 * The keyboard's settings as one input sees them; the composing code names it by its type only.
 */
public final class SettingsValues {
    private SettingsValues() {}
}
