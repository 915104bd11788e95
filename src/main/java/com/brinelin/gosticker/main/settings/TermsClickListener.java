/*
 * Opens the terms of use page in the app's custom web view, titled with the settings terms string
 * and given an empty last argument.
 */
package com.brinelin.gosticker.main.settings;

import android.view.View;

import com.brinelin.gosticker.web.WebLauncher;
import com.whatsapp.sticker.keyboard.R;

public final class TermsClickListener implements View.OnClickListener {
    
    @Override
    public final void onClick(View view) {
        WebLauncher.openCustomWebView(view.getContext(), "https://static.example/legal/terms-of-use.html", view.getResources().getString(R.string.settings_terms_title), "");
    }
}
