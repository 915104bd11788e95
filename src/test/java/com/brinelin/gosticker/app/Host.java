/*
 * Test helpers that set the device's keyboard settings, install a sharing app, launch the app and
 * follow its screen hand-offs, attach an input view to a visible window, and run the main looper
 * until a condition holds. Robolectric runs posted work only when its main looper is idled, so
 * each waiting helper idles it in a loop with short sleeps that let other threads finish. The view
 * walkers touchables and texts both go depth first, parent before children.
 */
package com.brinelin.gosticker.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.evlalor.provider.StickerPackManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's side of a device for tests and the start: the system's keyboard settings, as a user
 * sets them, and starting the app from its launcher intent.
 */
public final class Host {
    /**
     * The package/class form the DEFAULT_INPUT_METHOD setting uses to name the current keyboard.
     */
    public static final String IME_ID = "com.whatsapp.sticker.keyboard/com.android.inputmethod.latin.LatinIME";

    private Host() {}

    /** "off": not enabled; "enabled": enabled, not the current keyboard; "selected": both. */
    public static void setKeyboard(String state) {
        Application app = RuntimeEnvironment.getApplication();
        // Describes the keyboard by package, service class, label and settings activity, as the
        // enabled list needs.
        InputMethodInfo ime = new InputMethodInfo("com.whatsapp.sticker.keyboard",
                "com.android.inputmethod.latin.LatinIME", "Sticker Keyboard",
                "com.android.inputmethod.latin.settings.SettingsActivity");
        shadowOf((InputMethodManager) app.getSystemService(InputMethodManager.class))
                .setEnabledInputMethodInfoList("off".equals(state) ? Collections.<InputMethodInfo>emptyList()
                        : Collections.singletonList(ime));
        // When the state is not "selected", the default points to another keyboard id, so this
        // keyboard is not the current one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "selected".equals(state) ? IME_ID : "com.android.inputmethod.latin/.LatinIME");
    }

    /** Installs another app whose activity takes what is shared to it (ACTION_SEND, any type). */
    public static void installSharingApp(String packageName) throws Exception {
        // Registers a package with one activity, packageName + ".ShareActivity", filtered for
        // ACTION_SEND in the default category with any MIME type, so intent resolution finds it.
        Application app = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName share = new ComponentName(packageName, packageName + ".ShareActivity");
        pm.addActivityIfNotPresent(share);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        pm.addIntentFilterForActivity(share, filter);
    }

    /** Starts the launcher activity, then follows each screen of this app that it starts in turn. */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Throws if the package has no launcher activity.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setComponent(new ComponentName(app, launcher.activityInfo.name));
        Activity activity = start(intent);
        Intent next;
        // Follows hand-offs only while the current activity is finishing and started an explicit
        // intent; for example, a first screen that finishes and starts another returns that second
        // activity.
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null
                && next.getComponent() != null) {
            activity = start(next);
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // Needs an explicit intent; a null component throws here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work the activity posted while it was set up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Shows the keyboard's input view as the system does, in a window of its own (an activity's
     * serves here), and tells the window that it is shown, as the window manager does: Robolectric
     * leaves its windows hidden, so the views in them load no images.
     */
    public static void showInputView(View input) {
        // A plain activity's window holds the view.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(input);
        // The root view's parent is the window's view root; telling it the app is visible makes
        // the views in it load images.
        ReflectionHelpers.callInstanceMethod(input.getRootView().getParent(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs start, then waits (10 s at most) until the pack store tells its listener, the app's
     * content provider, that its packs changed.
     */
    public static void untilPacksChanged(Runnable start) {
        StickerPackManager manager = StickerPackManager.getInstance();
        // Swaps the manager's private listener for one that forwards to the original and counts
        // down; the finally block puts the original back.
        StickerPackManager.PacksChangedListener provider = ReflectionHelpers.getField(manager, "listener");
        CountDownLatch changed = new CountDownLatch(1);
        ReflectionHelpers.setField(manager, "listener", (StickerPackManager.PacksChangedListener) () -> {
            provider.onPacksChanged();
            changed.countDown();
        });
        try {
            start.run();
            // The result of await is ignored, so after 10 s this returns without failing, unlike
            // waitFor.
            changed.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            ReflectionHelpers.setField(manager, "listener", provider);
        }
    }

    /**
     * Runs the main looper until done holds, while the app's work on other threads and the
     * stand-ins answer; fails after 15 s.
     */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        boolean met = false;
        // 600 rounds of 25 ms make the 15 s; done is first checked after one round of idling.
        for (int i = 0; i < 600 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            met = done.getAsBoolean();
        }
        org.junit.Assert.assertTrue(met);
    }

    /** The views under view, itself first. */
    public static List<View> touchables(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(touchables(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    /** The texts of the shown text views under view, in screen order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not visible drops its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped; buttons count too, since Button extends TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
