/*
 * Coordinates shares through one singleton. share shows a dialog of targets for the content, logs
 * the chosen one and runs it. shareToPackage skips the dialog and opens the market page when no
 * target matches the package. doShare stores context, target and info on the singleton and shows a
 * progress dialog when the target's share returns true. When the result arrives, it drops stale
 * results, then reports success or failure and clears the state. Each new share clears leftover
 * state first.
 */
package com.xl.share;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.xl.share.info.ShareFileInfo;
import com.xl.share.info.ShareInfo;
import com.xl.share.ui.ShareDialog;
import com.xl.share.ui.ShareItem;
import com.xl.share.ui.ShareTargets;
import com.xl.thunder.common.report.event.AnalyticsEvent;
import com.xl.thunder.common.report.event.EventFactory;
import com.xl.thunder.common.report.event.EventReporter;
import com.xl.thunder.common.util.AppUtils;
import com.xl.thunder.commonui.dialog.IndicatorDialog;

import java.util.List;

public class ShareManager {

    private static ShareManager instance;

    /**
     * Creates the instance lazily and checks again under the class lock, so two first callers do
     * not both construct one.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    private ShareManager() {
    }

    /**
     * An empty marker type; doShare only checks whether it is null.
     */
    public interface ShareListener {
    }

    public interface ShareCallback extends ShareListener {
    }

    /**
     * Throws for a non-Activity context. Returns without showing anything when the activity is
     * finishing or destroyed, because a dialog cannot be attached to it.
     */
    public final void share(final Context context, final ShareInfo shareInfo, final ShareCallback listener) {
        // Clearing the previous share's fields makes a result arriving later find null and go
        // unreported.
        if (this.context != null) {
            reset();
        }
        if (!(context instanceof Activity)) {
            throw new RuntimeException("share context should be Activity! current context is " + context.getClass());
        }
        final Activity activity = (Activity) context;
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        final List<ShareItem> targets = ShareTargets.targetsFor(shareInfo);
        final ShareDialog dialog = new ShareDialog(context, targets);
        dialog.listener = new ShareDialog.ShareListener() {
            @Override
            public void onShareSelected(ShareItem item) {
                // The apk flag is true only if the checkbox is both visible and ticked. It is
                // written into the info before the target runs.
                if (shareInfo instanceof ShareFileInfo) {
                    ((ShareFileInfo) shareInfo).shouldShareApk = dialog.checkBox.getVisibility() == View.VISIBLE
                            && dialog.checkBox.isChecked();
                }
                ShareContentHelper.ShareContent content = shareInfo.getChannel();
                String shareTarget = item.packageName;
                // The share_to event records the chosen package before sharing, using the same
                // parameters as the result event.
                AnalyticsEvent event = EventFactory.create("insticker_share", "share_to");
                ShareContentHelper.addShareParams(event, content);
                event.add("sharetype", shareTarget);
                EventReporter.report(event);
                doShare(context, item, shareInfo, listener);
            }
        };
        dialog.show();
    }

    public final void shareToPackage(Context context, String pkgName, ShareInfo params) {
        if (this.context != null) {
            reset();
        }

        // No listener is passed, so no callback is used.
        ShareItem target = ShareTargets.findTarget(pkgName);
        if (target == null) {
            AppUtils.openMarket(context, pkgName);
            return;
        }
        doShare(context, target, params, null);
    }

    /**
     * State of the share in flight. It is null before any share and after reset.
     */
    private Context context;
    private ShareItem target;
    private ShareInfo shareInfo;

    private void doShare(final Context context, final ShareItem item, final ShareInfo shareInfo, final ShareListener listener) {
        this.context = context;
        this.target = item;
        this.shareInfo = shareInfo;

        // Created up front but shown only when share returns true. Both callbacks dismiss it.
        final IndicatorDialog dialog = IndicatorDialog.create(context);

        boolean flag = item.target.share(context, shareInfo, new com.xl.share.target.ShareCallback() {
            @Override
            public void onResult(boolean success) {
                dialog.dismiss();
                // Any field is null when a reset came first. That stale result is not reported.
                if (ShareManager.this.context == null
                        || ShareManager.this.target == null
                        || ShareManager.this.shareInfo == null) {
                    reset();
                    return;
                }
                // A late result of an earlier share leaves the newer share's state alone.
                if (ShareManager.this.shareInfo != shareInfo) {
                    return;
                }
                // 1 = success, 3 = fail (see reportShareResult)
                int share_status = success ? 1 : 3;
                if (listener != null) {
                    ShareItem currentTarget = ShareManager.this.target;
                    ShareInfo currentInfo = ShareManager.this.shareInfo;
                }
                // Reports with the stored target's package, then clears state so the next share
                // starts clean.
                reportShareResult(ShareManager.this.target.packageName, shareInfo, share_status);
                reset();
            }

            // Dismisses the dialog without reporting or resetting.
            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
        if (flag) {
            dialog.show();
        }
    }

    private void reset() {
        context = null;
        target = null;
        shareInfo = null;
    }

    /**
     * Status 1, 2 and 3 map to success, cancel and fail, and any other value gives an empty
     * string. doShare passes only 1 or 3.
     */
    static void reportShareResult(String shareType, ShareInfo info, int status) {
        ShareContentHelper.ShareContent content = info.getChannel();
        String result;
        switch (status) {
            case 1:
                result = "success";
                break;
            case 2:
                result = "cancel";
                break;
            case 3:
                result = "fail";
                break;
            default:
                result = "";
                break;
        }
        AnalyticsEvent event = EventFactory.create("insticker_share", "share_result");
        ShareContentHelper.addShareParams(event, content);
        event.add("sharetype", shareType).add("result", result);
        EventReporter.report(event);
    }
}
