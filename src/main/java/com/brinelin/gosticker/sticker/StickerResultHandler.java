/*
 * Starts the messaging app's enable-sticker-pack activity for a pack served by this app's
 * provider, from either a fragment or an activity. A toast is shown when no app handles the
 * intent. The result comes back under REQUEST_ADD_PACK, and onActivityResult turns a cancelled
 * result that carries a validation error into an alert dialog. That dialog's OK button is tracked
 * with the caller's source.
 */
package com.brinelin.gosticker.sticker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brinelin.gosticker.main.home.tracking.HomeTracker;
import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.commonui.dialog.BasicAlertDialog;
import com.xl.thunder.commonui.widget.ToastUtils;

/**
 * Hands a pack of this app's provider to the messaging app, and shows why when it turns it down.
 */
public final class StickerResultHandler {
    /**
     * Request code shared by both openPack overloads and checked by onActivityResult; a result
     * under any other code is ignored.
     */
    static final int REQUEST_ADD_PACK = 200;
    /**
     * Sent as the pack authority, so the other app knows which content provider to read the pack
     * from.
     */
    private static final String AUTHORITY = "com.whatsapp.sticker.keyboard.StickerContentProvider";

    private StickerResultHandler() {}

    /** From a fragment, so that the fragment gets the result. */
    public static void openPack(Fragment fragment, String identifier, String name) {
        try {
            fragment.startActivityForResult(createIntent(identifier, name), REQUEST_ADD_PACK);
        } catch (ActivityNotFoundException e) {
            // Reached when nothing on the device handles the action, so the user sees a toast
            // instead of a crash.
            ToastUtils.showToast(fragment.getContext(), R.string.sticker_add_no_whatsapp);
        }
    }

    public static void openPack(Activity activity, String identifier, String name) {
        try {
            activity.startActivityForResult(createIntent(identifier, name), REQUEST_ADD_PACK);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(activity, R.string.sticker_add_no_whatsapp);
        }
    }

    private static Intent createIntent(String identifier, String name) {
        Intent intent = new Intent("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", AUTHORITY);
        intent.putExtra("sticker_pack_name", name);
        return intent;
    }

    /**
     * The messaging app's answer to openPack: a refusal that says why shows it in a popup, whose
     * button is reported with the screen or tab that asked (from).
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, final String from) {
        // Only a cancelled answer to this request that has extras goes on. An accepted pack, a
        // missing activity or one that is already finishing shows nothing.
        if (requestCode != REQUEST_ADD_PACK || resultCode != Activity.RESULT_CANCELED || data == null
                || activity == null || activity.isFinishing()) {
            return;
        }
        String error = data.getStringExtra("validation_error");
        // A cancelled result without validation_error shows nothing.
        if (error == null) {
            return;
        }
        BasicAlertDialog dialog = BasicAlertDialog.create(activity);
        dialog.setTitle(R.string.sticker_add_failed);
        dialog.setMessage(error);
        // Closes the dialog, then reports the tap together with the screen that asked.
        dialog.positiveListener = (d, which) -> {
            d.dismiss();
            HomeTracker.trackAddFailClick(from, "ok");
        };
        dialog.show();
    }
}
