/*
 * Opens the privacy policy page in the app's custom web view, titled with the settings policy
 * string and given an empty last argument.
 */
package com.brinelin.gosticker.main.settings;

import android.view.View;

import com.brinelin.gosticker.web.WebLauncher;
import com.whatsapp.sticker.keyboard.R;

public final class PrivacyClickListener implements View.OnClickListener {
    
    @Override
    public final void onClick(View view) {
        WebLauncher.openCustomWebView(view.getContext(), "https://static.example/legal/privacy-policy.html", view.getResources().getString(R.string.settings_policy_title), "");
    }
}
