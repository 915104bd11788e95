package com.android.inputmethod.latin.settings;

import android.preference.PreferenceFragment;

/**
 * The keyboard's correction settings screen. The keyboard in this project reads none of its settings
 * yet, so the screen holds none.
 */
public class CorrectionSettingsFragment extends PreferenceFragment {
}
