/*
 * Hosts the main screen: a bottom navigation bar that swaps page fragments by tag, a one-time
 * privacy-policy dialog, and back-key handling. The launch intent, and later intents accepted by
 * onNewIntent, pick the starting tag from the "key_nav_tag" and "from" extras. Both intent
 * handling and nav clicks go through showFragment, which delegates to BottomNavLayout with the
 * shared FragmentRegistry and records the tag in currentTag. The back key first returns to the
 * "sticker" tab, then needs a second press within two seconds to finish. finish marks the shared
 * ActivityState as finished.
 */
package com.brinelin.gosticker.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.bumptech.glide.Glide;
import com.brinelin.gosticker.app.StickerApplication;
import com.brinelin.gosticker.main.home.base.PageHostFragment;
import com.brinelin.gosticker.main.home.bottomnav.BottomNavLayout;
import com.brinelin.gosticker.main.home.bottomnav.NavItemView;
import com.brinelin.gosticker.main.home.tracking.HomeTracker;
import com.brinelin.gosticker.main.settings.PrivacyClickListener;
import com.brinelin.gosticker.main.settings.PrivacyPolicyConfirmListener;
import com.brinelin.gosticker.main.settings.TermsClickListener;
import com.brinelin.gosticker.main.settings.SpanUtils;
import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.AppContext;
import com.xl.thunder.common.report.event.AnalyticsEvent;
import com.xl.thunder.common.report.event.EventFactory;
import com.xl.thunder.common.report.event.EventReporter;
import com.xl.thunder.common.util.ActivityUtils;
import com.xl.thunder.common.util.PrefsHelper;
import com.xl.thunder.commonui.dialog.BasicAlertDialog;
import com.xl.thunder.commonui.widget.ToastUtils;

public class MainActivity extends FragmentActivity implements BottomNavLayout.OnNavClickListener {
    private static final String TAG = "MainActivity";
    private BottomNavLayout bottomNav;
    private String fromSource;

    /**
     * One registry per activity instance, passed to every bottomNav.showFragment call.
     */
    private FragmentRegistry pageState = new FragmentRegistry();


    /**
     * Time in ms of the last back press that showed the exit toast; starting at 0 makes the first
     * press always fall outside the 2000 ms window.
     */
    private long lastBackPressTime = 0L;
    /**
     * Default tag, overwritten by handleIntent during onCreate.
     */
    private String currentTag = "sticker";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 启动主 Activity
        ActivityState.InstanceHolder.INSTANCE.finished = false;

        getWindow().setFormat(-3);

        bottomNav = findViewById(R.id.bottom_nav_container);
        bottomNav.setOnNavClickListener(this);

        handleIntent(getIntent());

        // "show_privacy_flag" stays 0 until the dialog has been shown once. It is written as 1
        // right after show(), not on confirm, so the dialog appears on one launch only, provided
        // the activity is still valid.
        boolean showPrivacyPolicyDialog =
                PrefsHelper.getDefault(AppContext.Holder.instance.app).getInt("show_privacy_flag", 0) == 0;
        if (showPrivacyPolicyDialog && !ActivityUtils.isInvalid(this)) {
            final BasicAlertDialog dialog = BasicAlertDialog.create(this);
            // Not cancelable, so the user must leave through the dialog's own buttons;
            // positiveListener handles the confirm button.
            dialog.setCancelable(false);
            dialog.setTitle(R.string.privacy_title);
            dialog.setConfirmButtonDefault();
            dialog.positiveListener = new PrivacyPolicyConfirmListener();
            String msg = getString(R.string.privacy_content);
            SpannableStringBuilder builder = new SpannableStringBuilder(msg);
            String userLicence = getString(R.string.privacy_word_user_licence);
            // The licence word becomes clickable only if it appears verbatim in the message, and
            // only its first occurrence is linked. For example, a word of length 7 found at index
            // 10 gets a span over 10..17; index -1 leaves the text plain.
            int index = msg.indexOf(userLicence);
            if (index != -1) {
                SpanUtils.setClickableSpan(this, builder, index, index + userLicence.length(), new TermsClickListener());
            }

            String userPolicy = getString(R.string.privacy_word_policy);
            // Same lookup for the policy word, which gets its own listener; a message without it
            // stays plain.
            index = msg.indexOf(userPolicy);
            if (index != -1) {
                SpanUtils.setClickableSpan(this, builder, index, index + userPolicy.length(), new PrivacyClickListener());
            }

            dialog.setMessage(builder);

            dialog.show();

            PrefsHelper.getDefault(AppContext.Holder.instance.app).putInt("show_privacy_flag", 1);

            AnalyticsEvent event = EventFactory.create("insticker_startup", "privacy_policy_popup");
            SdkInit.init(event);
        }

        // Reported on every onCreate with type 1, whether or not the privacy dialog appeared.
        AnalyticsEvent event = EventFactory.create("insticker_homepage", "main_page_show");
        event.add("type", 1);
        HomeTracker.track(event);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() is still the intent that started the activity, because setIntent is not
        // called. New intents are therefore handled only when the activity was not started by a
        // launcher MAIN intent.
        if ((!getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) ||
                (!Intent.ACTION_MAIN.equals(getIntent().getAction()))) {
            // Activity 已经启动
            handleIntent(intent);
        }
    }

    private void handleIntent(Intent intent) {
        // A null or empty tag falls back to "sticker", and a "from" of "from_setup" overrides any
        // tag with "settings". For example, tag "theme" with from "from_setup" shows "settings".
        currentTag = intent.getStringExtra("key_nav_tag");
        fromSource = intent.getStringExtra("from");
        if (TextUtils.isEmpty(currentTag)) {
            currentTag = "sticker";
        }

        if (!TextUtils.isEmpty(fromSource) && fromSource.equals("from_setup")) {
            currentTag = "settings";
        }

        // When the shown page is a MainTabFragment, its first tab (index 0) is selected, so
        // arriving by intent always starts on that tab; the instanceof check also covers a null
        // result.
        Fragment fragment = showFragment(currentTag);
        if (fragment != null && fragment instanceof MainTabFragment) {
            ((MainTabFragment) fragment).selectTab(0);
        }
    }

    @Override
    public final void onNavItemClick(final NavItemView itemView) {
        String tag = itemView.getNavTag();
        // Must be computed before showFragment, which overwrites currentTag; clicking the
        // already-selected tab passes false to onPageVisible.
        boolean tabChanged = !TextUtils.equals(currentTag, tag);
        Fragment fragment = showFragment(tag);
        if (fragment instanceof PageHostFragment) {
            ((PageHostFragment) fragment).onPageVisible(tabChanged);
        }

        // Tags other than the three known ones still report the click, with an empty action.
        String action = "";
        if (TextUtils.equals(tag, "sticker")) {
            action = "bottomtab_sticker_click";
        } else if (TextUtils.equals(tag, "theme")) {
            action = "bottomtab_theme_click";
        } else if (TextUtils.equals(tag, "settings")) {
            action = "bottomtab_setting_click";
        }
        AnalyticsEvent event = EventFactory.create("insticker_bottomtab_click", action);
        EventReporter.report(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so that other code reading ActivityState sees the activity as
        // finished.
        ActivityState.InstanceHolder.INSTANCE.finished = true;
    }

    /**
     * Returns whatever bottomNav hands back, possibly null, and stores the tag in currentTag even
     * in that case.
     */
    private Fragment showFragment(String tag) {
        PageHostFragment fragment = bottomNav.showFragment(getSupportFragmentManager(), tag, pageState);
        currentTag = tag;
        return fragment;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An invalid activity swallows the back key without navigating or exiting.
            if (ActivityUtils.isInvalid(this)) {
                return true;
            }

            boolean backConsumed;
            // Reads the checked tag from the nav bar rather than currentTag. Any tab other than
            // "sticker" consumes the press by switching to "sticker".
            backConsumed = !TextUtils.equals(bottomNav.getCheckedItemTag(), "sticker");
            if (backConsumed) {
                showFragment("sticker");
                return true;
            }

            // a second back press within two seconds exits the app
            long current = System.currentTimeMillis();
            // Example: with lastBackPressTime 0, a press at 10000 shows the toast and stores
            // 10000. A press at 11500 (gap 1500) exits, while a press at 12500 (gap 2500) shows
            // the toast again.
            backConsumed = current - lastBackPressTime > 2000L;
            if (backConsumed) {
                lastBackPressTime = current;
                ToastUtils.showToast(StickerApplication.getInstance(), R.string.main_tap_again_exit_app);
                return true;
            }

            // On exit, the pending toast is cancelled and Glide's memory cache is cleared before
            // finish; returning true keeps the default handler from also acting.
            ToastUtils.cancelToast();

            Glide.get(this).clearMemory();
            finish();

            return true;
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
