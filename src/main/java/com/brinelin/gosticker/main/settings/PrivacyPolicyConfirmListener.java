/*
 * On any button it is attached to, dismisses the dialog and then starts SDK setup with an
 * insticker_startup event named privacy_policy_get.
 */
package com.brinelin.gosticker.main.settings;

import android.content.DialogInterface;

import com.brinelin.gosticker.main.SdkInit;
import com.xl.thunder.common.report.event.EventFactory;

public final class PrivacyPolicyConfirmListener implements DialogInterface.OnClickListener {
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        SdkInit.init(EventFactory.create("insticker_startup", "privacy_policy_get"));
    }
}
