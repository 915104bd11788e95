/*
 * Gives the sticker pack screens one shared source field; a subclass fills it from its launch
 * intent and passes it on when a result comes back.
 */
package com.brinelin.gosticker.sticker;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the sticker pack screens: source names the screen or tab that opened it, for reports.
 */
public class StickerBaseActivity extends AppCompatActivity {
    protected String source;
}
