/*
 * Drives the app's first screens on a device whose keyboard state each test sets through Host: the
 * two-step setup wizard, the main screen's choice of tab, the back key and the first-start privacy
 * dialog. Timed behaviour is reached by moving the main looper's clock with idle, not by waiting.
 * Each getNextStartedActivity call takes the oldest start not yet read, so a null means nothing
 * has started since the last read.
 */
package com.brinelin.gosticker.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.brinelin.gosticker.app.Host;
import com.brinelin.gosticker.main.home.bottomnav.BottomNavLayout;
import com.brinelin.gosticker.main.setup.SetupWizardActivity;
import com.brinelin.gosticker.main.setup.TranslucentSettingsActivity;
import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.util.PrefsHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void firstRunSeen() {
        // A flag of 1 keeps the privacy dialog from covering what the tests click; only the
        // privacy test sets it back to 0.
        PrefsHelper.getDefault(RuntimeEnvironment.getApplication()).putInt("show_privacy_flag", 1);
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every task that falls due:
        // idle(1000) runs a post due in 900 ms but not one due in 1100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void wizardStepOneOpensTheKeyboardSettingsAndComesBackOnceEnabled() throws Exception {
        Host.setKeyboard("off");
        Activity wizard = Host.launch();
        assertTrue(wizard instanceof SetupWizardActivity);
        assertTrue(wizard.findViewById(R.id.enable_step_layout).isSelected());

        wizard.findViewById(R.id.enable_step_layout).performClick();
        assertEquals("android.settings.INPUT_METHOD_SETTINGS", shadowOf(wizard).getNextStartedActivity().getAction());
        // The translucent screen starts about a second after the system settings, so the clock
        // must move before it shows up in the started queue.
        idle(1000);
        assertEquals(TranslucentSettingsActivity.class.getName(),
                shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());

        // With the keyboard still off, another second passes with no start: the wizard keeps
        // waiting and does not return on a timer.
        idle(1000);
        assertNull("still waiting while the keyboard is off", shadowOf(wizard).getNextStartedActivity());
        Host.setKeyboard("enabled");
        // Within 200 ms of the keyboard being enabled, the wizard starts itself again, and
        // CLEAR_TOP clears the screens stacked above it.
        idle(200);
        Intent back = shadowOf(wizard).getNextStartedActivity();
        assertEquals(SetupWizardActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void wizardRunsOneGuideLoopAfterEachReturn() {
        Host.setKeyboard("off");
        org.robolectric.android.controller.ActivityController<SetupWizardActivity> wizard =
                Robolectric.buildActivity(SetupWizardActivity.class).setup();
        // pause().resume() gives the wizard a second onResume, as a return from another screen
        // does, before the guide is checked.
        wizard.pause().resume();
        idle(4000);
        android.widget.ImageView guide = wizard.get().findViewById(R.id.setting_guide_imageView);
        assertEquals("one step of the guide after 4 s, whatever the returns", R.drawable.setup_wizard_one,
                shadowOf(guide.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void wizardStepTwoShowsThePickerTipThenOpensTheMainScreen() throws Exception {
        Host.setKeyboard("enabled");
        Activity wizard = Host.launch();
        assertTrue(wizard.findViewById(R.id.select_step_layout).isSelected());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.guest_step_two).getVisibility());

        wizard.findViewById(R.id.select_step_layout).performClick();
        ShadowWindowManagerImpl windows = Shadow.extract(wizard.getSystemService(Context.WINDOW_SERVICE));
        // The tip is the last view added to the window manager, since the click has just added it
        // as a window.
        View tip = windows.getViews().get(windows.getViews().size() - 1);
        assertTrue(Host.texts(tip).contains("Choose Sticker Keyboard"));
        idle(4000);
        assertFalse("the tip goes after 4 s", windows.getViews().contains(tip));

        Host.setKeyboard("selected");
        // The wizard checks the keyboard again when it regains window focus, so this call plays
        // the return from the picker.
        wizard.onWindowFocusChanged(true);
        assertTrue(wizard.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSetUpKeyboardStartsOnTheStickerTab() throws Exception {
        Host.setKeyboard("selected");
        Activity main = Host.launch();
        assertTrue(main instanceof MainActivity);
        // A launch with the keyboard already selected goes past the wizard and opens the sticker
        // tab.
        assertEquals("sticker", nav(main).getCheckedItemTag());
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentByTag("sticker").isVisible());
    }

    @Test
    public void mainScreenShowsTheTabItsIntentNamesAndSettingsAfterSetup() {
        MainActivity theme = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("key_nav_tag", "theme")).setup().get();
        assertEquals("theme", nav(theme).getCheckedItemTag());
        assertTrue(theme.getSupportFragmentManager().findFragmentByTag("theme").isVisible());
        // Only the tab on show gets a fragment: the sticker tab is never created when the intent
        // names another tab.
        assertNull(theme.getSupportFragmentManager().findFragmentByTag("sticker"));

        MainActivity setup = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("key_nav_tag", "theme").putExtra("from", "from_setup")).setup().get();
        assertEquals("settings", nav(setup).getCheckedItemTag());
        assertNotNull(setup.findViewById(R.id.siv_language));
    }

    @Test
    public void backGoesToTheStickerTabThenAskedTwiceFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("key_nav_tag", "settings")).setup().get();
        // From any tab other than sticker, the first back only switches to the sticker tab.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("sticker", nav(main).getCheckedItemTag());
        assertFalse(main.isFinishing());

        // From the sticker tab, back shows a confirming toast; the third back, sent before any
        // time passes, finishes the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertEquals("Press back again to exit", Host.texts(ShadowToast.getLatestToast().getView()).get(0));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void privacyDialogShowsOnTheFirstStartOnly() {
        PrefsHelper.getDefault(RuntimeEnvironment.getApplication()).putInt("show_privacy_flag", 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("Privacy policy"));
        android.widget.TextView message = dialog.findViewById(R.id.dlg_content);
        android.text.style.ClickableSpan[] links = ((android.text.Spanned) message.getText())
                .getSpans(0, message.length(), android.text.style.ClickableSpan.class);
        // The first span opens the terms page and the second the privacy policy, each as an
        // activity with title and url extras, read from the application's started queue.
        links[0].onClick(message);
        Intent terms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Terms of Use", terms.getStringExtra("title"));
        assertEquals("https://static.example/legal/terms-of-use.html", terms.getStringExtra("url"));
        links[1].onClick(message);
        assertEquals("Privacy Policy", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("title"));
        dialog.findViewById(R.id.dlg_confirm_btn).performClick();
        assertFalse(dialog.isShowing());

        // Clearing the latest dialog lets the null below show that a second start, with the same
        // preferences, opened no dialog.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The bottom navigation; its checked tag names the tab on show.
     */
    private static BottomNavLayout nav(Activity activity) {
        return activity.findViewById(R.id.bottom_nav_container);
    }
}
