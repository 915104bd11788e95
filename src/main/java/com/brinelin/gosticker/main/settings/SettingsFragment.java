/*
 * Settings tab page. onCreateView inflates the layout and registers this fragment as the click
 * listener for nine rows, and onClick routes each tap by view id. Most rows record a HomeTracker
 * event and then open one of three places: the keyboard's SettingsActivity at a given preference
 * fragment (through openSettingsFragment), the about screen, or the store page. The language row
 * opens the system subtype settings for this app's own input method. The share row builds a share
 * payload and reports its own analytics event.
 */
package com.brinelin.gosticker.main.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.settings.AdvancedSettingsFragment;
import com.android.inputmethod.latin.settings.AppearanceSettingsFragment;
import com.android.inputmethod.latin.settings.CorrectionSettingsFragment;
import com.android.inputmethod.latin.settings.GestureSettingsFragment;
import com.android.inputmethod.latin.settings.PreferencesSettingsFragment;
import com.android.inputmethod.latin.settings.SettingsActivity;
import com.brinelin.gosticker.download.DownloadTaskFactory;
import com.brinelin.gosticker.download.DownloadShareCallback;
import com.brinelin.gosticker.main.home.base.PageHostFragment;
import com.brinelin.gosticker.main.home.tracking.HomeTracker;
import com.brinelin.gosticker.web.WebLauncher;
import com.whatsapp.sticker.keyboard.R;
import com.xl.share.ShareManager;
import com.xl.share.info.UriShareInfo;
import com.xl.thunder.common.report.event.AnalyticsEvent;
import com.xl.thunder.common.report.event.EventFactory;
import com.xl.thunder.common.report.event.EventReporter;

import java.util.List;

public final class SettingsFragment extends PageHostFragment implements View.OnClickListener {
    
    /**
     * Both input method fields are refilled on every language tap and read only inside that case.
     */
    private InputMethodManager inputMethodManager;
    private InputMethodInfo inputMethodInfo;
    private View rootView;
    
    /**
     * An empty Bundle is set so getArguments returns a Bundle rather than null.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment settingsFragment = new SettingsFragment();
        settingsFragment.setArguments(new Bundle());
        return settingsFragment;
    }
    
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_settings_tab, viewGroup, false);
        View root = this.rootView;
        root.findViewById(R.id.siv_language).setOnClickListener(this);
        root.findViewById(R.id.siv_preferences).setOnClickListener(this);
        root.findViewById(R.id.siv_appearance).setOnClickListener(this);
        root.findViewById(R.id.siv_gesture).setOnClickListener(this);
        // The id is written as "corretion" here and in onClick, and must match the layout.
        root.findViewById(R.id.siv_corretion).setOnClickListener(this);
        root.findViewById(R.id.siv_share).setOnClickListener(this);
        root.findViewById(R.id.siv_advanced).setOnClickListener(this);
        root.findViewById(R.id.siv_update).setOnClickListener(this);
        root.findViewById(R.id.siv_about).setOnClickListener(this);
        return this.rootView;
    }
    
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
    
    @Override
    public final void onClick(View view) {
        // The cases use R.id values, which Java requires to be compile-time constants.
        switch (view.getId()) {
            case R.id.siv_language:
                HomeTracker.trackSetEvent("language");
                this.inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                Context context = getContext();
                // A linear scan that takes the first input method whose package is this app's. If
                // none matches, the result stays null.
                List<InputMethodInfo> inputMethodList = this.inputMethodManager.getInputMethodList();
                InputMethodInfo ownInputMethod = null;
                int i = 0;
                // Find this app's own input method.
                while (true) {
                    if (i >= inputMethodList.size()) {
                        break;
                    } else if (inputMethodList.get(i).getPackageName().equals(context.getPackageName())) {
                        ownInputMethod = inputMethodList.get(i);
                        break;
                    } else {
                        i++;
                    }
                }
                this.inputMethodInfo = ownInputMethod;
                // The subtype screen opens only with more than one subtype. Example: with 3
                // subtypes it opens; with 1 subtype, or no own input method, the tap only records
                // the event.
                if (this.inputMethodInfo != null && this.inputMethodInfo.getSubtypeCount() > 1) {
                    // This is the platform action for input method subtype settings.
                    // "input_method_id" selects which input method that screen shows.
                    Intent intent = new Intent("android.settings.INPUT_METHOD_SUBTYPE_SETTINGS");
                    intent.putExtra("input_method_id", this.inputMethodInfo.getId());
                    intent.putExtra("android.intent.extra.TITLE", getString(R.string.language));
                    // NEW_TASK is needed because the system settings screen runs as a separate
                    // activity. CLEAR_TOP and RESET_TASK_IF_NEEDED bring an existing instance
                    // forward.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(intent);
                    return;
                }
                return;
            case R.id.siv_preferences:
                HomeTracker.trackSetEvent("preferences");
                openSettingsFragment(PreferencesSettingsFragment.class.getName());
                return;
            case R.id.siv_appearance:
                HomeTracker.trackSetEvent("appearance_layouts");
                openSettingsFragment(AppearanceSettingsFragment.class.getName());
                return;
            case R.id.siv_gesture:
                HomeTracker.trackSetEvent("gesture_typing");
                openSettingsFragment(GestureSettingsFragment.class.getName());
                return;
            case R.id.siv_corretion:
                HomeTracker.trackSetEvent("text_correction");
                openSettingsFragment(CorrectionSettingsFragment.class.getName());
                return;
            case R.id.siv_advanced:
                HomeTracker.trackSetEvent("advanced");
                openSettingsFragment(AdvancedSettingsFragment.class.getName());
                return;
            case R.id.siv_share:
                // Unlike the other rows, share reports through EventReporter
                // directly, tagged from=settings, instead of through HomeTracker.
                UriShareInfo shareInfo = DownloadTaskFactory.createDownloadTask("https://play.google.com/store/apps/details?id=com.whatsapp.sticker.keyboard", getContext().getString(R.string.share_app_share_title), "share_app");
                // Share is reported under insticker_share as share_click; the payload it sends
                // carries the store link, a share title and the label share_app.
                AnalyticsEvent event = EventFactory.create("insticker_share", "share_click");
                event.add("from", "settings");
                EventReporter.report(event);
                // DownloadShareCallback receives the outcome of the share.
                ShareManager.getInstance().share(getContext(), shareInfo, new DownloadShareCallback());
                return;
            case R.id.siv_about:
                HomeTracker.trackSetEvent("about");
                AboutActivity.start(getContext());
                return;
            case R.id.siv_update:
                HomeTracker.trackSetEvent("update");
                // Update opens the store listing outside the app rather than in the web view.
                WebLauncher.openExternal(getContext(), "https://play.google.com/store/apps/details?id=com.whatsapp.sticker.keyboard");
                return;
            // Ids not listed here are ignored.
            default:
                return;
        }
    }
    
    /**
     * fragmentName is a fragment class name sent under the :android:show_fragment key. show_home_as_up and
     * entry are fixed for every row.
     */
    private void openSettingsFragment(String fragmentName) {
        Intent intent = new Intent();
        intent.setClass(getContext(), SettingsActivity.class);
        // These are the same flags as the language intent, so an existing SettingsActivity is
        // reused and any activities above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("show_home_as_up", false);
        intent.putExtra(":android:show_fragment", fragmentName);
        intent.putExtra("entry", "app_icon");
        startActivity(intent);
    }
    
}
