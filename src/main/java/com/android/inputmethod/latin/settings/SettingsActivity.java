/*
 * Settings screen host that only accepts fragment classes from its own package.
 */
package com.android.inputmethod.latin.settings;

import android.preference.PreferenceActivity;

/**
 * The keyboard's settings: opened on one of its screens, named by the ":android:show_fragment"
 * extra.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // The trailing dot keeps a package that merely starts with the same name from passing.
        return fragmentName.startsWith(SettingsActivity.class.getPackage().getName() + ".");
    }
}
