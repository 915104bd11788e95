package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;

/**
 * The keyboard service. getInstance() is the running service, or null when none runs.
 */
public class LatinIME extends InputMethodService {
    private static LatinIME instance;

    public static LatinIME getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
