/*
 * Checks where each row of the settings tab leads. tap clicks a row and returns the intent the
 * main screen started next, or null if it started none; the tests then check that intent's action,
 * target and extras. keyboardSubtypes sets the input method list that InputMethodManager reports.
 * The about test follows its intent into AboutActivity to reach the diagnostics dialog.
 */
package com.brinelin.gosticker.main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.settings.AdvancedSettingsFragment;
import com.android.inputmethod.latin.settings.AppearanceSettingsFragment;
import com.android.inputmethod.latin.settings.CorrectionSettingsFragment;
import com.android.inputmethod.latin.settings.GestureSettingsFragment;
import com.android.inputmethod.latin.settings.PreferencesSettingsFragment;
import com.android.inputmethod.latin.settings.SettingsActivity;
import com.brinelin.gosticker.app.Host;
import com.brinelin.gosticker.main.MainActivity;
import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.util.PrefsHelper;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    private MainActivity main;

    @Before
    public void openSettingsTab() {
        PrefsHelper.getDefault(RuntimeEnvironment.getApplication()).putInt("show_privacy_flag", 1);
        // Opened on the settings tab so every row is on screen; the flag keeps the privacy dialog
        // away.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("key_nav_tag", "settings")).setup().get();
    }

    private Intent tap(int row) {
        // getNextStartedActivity consumes the start, so each call sees only what this tap began.
        main.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private void keyboardSubtypes(int count) {
        // One input method for this package with count subtypes, the first en_US and the rest
        // fr_FR. Each call replaces the list, so keyboardSubtypes(2) after keyboardSubtypes(1)
        // leaves two.
        InputMethodInfo ime = new InputMethodInfo("com.whatsapp.sticker.keyboard",
                "com.android.inputmethod.latin.LatinIME", "Sticker Keyboard", null);
        InputMethodSubtype[] subtypes = new InputMethodSubtype[count];
        for (int i = 0; i < count; i++) {
            subtypes[i] = new InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeLocale(i == 0 ? "en_US" : "fr_FR")
                    .setSubtypeMode("keyboard").build();
        }
        shadowOf((InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setInputMethodInfoList(Collections.singletonList(new InputMethodInfo(ime, Arrays.asList(subtypes))));
    }

    @Test
    public void languageOpensTheSubtypeScreenOnlyWithTwoSubtypes() {
        keyboardSubtypes(1);
        // With a single subtype, the language row starts nothing.
        assertNull(tap(R.id.siv_language));
        keyboardSubtypes(2);
        Intent subtypes = tap(R.id.siv_language);
        assertEquals("android.settings.INPUT_METHOD_SUBTYPE_SETTINGS", subtypes.getAction());
        assertEquals(Host.IME_ID, subtypes.getStringExtra("input_method_id"));
    }

    @Test
    public void eachKeyboardRowOpensItsSettingsScreen() {
        // Rows and screens pair by index: the i-th row must open SettingsActivity showing the i-th
        // fragment.
        int[] rows = {R.id.siv_preferences, R.id.siv_appearance, R.id.siv_gesture, R.id.siv_corretion, R.id.siv_advanced};
        Class<?>[] screens = {PreferencesSettingsFragment.class, AppearanceSettingsFragment.class,
                GestureSettingsFragment.class, CorrectionSettingsFragment.class, AdvancedSettingsFragment.class};
        for (int i = 0; i < rows.length; i++) {
            Intent intent = tap(rows[i]);
            assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(screens[i].getName(), intent.getStringExtra(":android:show_fragment"));
        }
        // The fragment may sit in the list container or only be first in the manager, and either
        // place passes.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, tap(R.id.siv_advanced)).setup().get();
        assertTrue(settings.getFragmentManager().findFragmentById(android.R.id.list_container) instanceof AdvancedSettingsFragment
                || settings.getFragmentManager().getFragments().get(0) instanceof AdvancedSettingsFragment);
    }

    @Test
    public void updateOpensTheStorePage() {
        Intent store = tap(R.id.siv_update);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.whatsapp.sticker.keyboard", store.getDataString());
    }

    @Test
    public void aboutShowsTheVersionAndCopiesItsDiagnostics() throws Exception {
        AboutActivity about = (AboutActivity) Host.start(tap(R.id.siv_about));
        assertTrue(Host.texts(about.getWindow().getDecorView()).contains("Sticker Keyboard V1.3.13000"));

        View logo = about.findViewById(R.id.app_logo);
        long now = SystemClock.uptimeMillis();
        // Touches at now, +50, +100 and +150 ms alternate down and up, giving two taps on the logo
        // within 150 ms; these open the diagnostics dialog.
        for (long t : new long[] {now, now + 50, now + 100, now + 150}) {
            int action = t == now || t == now + 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
            logo.dispatchTouchEvent(MotionEvent.obtain(now, t, action, 10, 10, 0));
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the looper lets the dismissal run before isShowing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        // After the negative button, the clipboard holds the diagnostics text, which names the
        // app's package.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString()
                .contains("PackageName: com.whatsapp.sticker.keyboard"));
    }
}
