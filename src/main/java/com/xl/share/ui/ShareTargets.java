/*
 * Builds the lists of share choices for each kind of share info, and looks a single choice up by
 * package name. Each choice comes from createTarget, which returns null when its package must be
 * installed and is not. addIfPresent drops those nulls, so every list keeps a fixed order with
 * absent apps skipped. Each list ends with the "more" entry, which needs no install, and every
 * call builds fresh items and targets.
 */
package com.xl.share.ui;

import android.text.TextUtils;

import com.xl.share.R;
import com.xl.share.info.ApkShareInfo;
import com.xl.share.info.ShareFileInfo;
import com.xl.share.info.ShareInfo;
import com.xl.share.info.UriShareInfo;
import com.xl.share.target.DefaultPackageTarget;
import com.xl.share.target.MoreTarget;
import com.xl.share.target.PackageTarget;
import com.xl.share.target.ShareTarget;
import com.xl.share.target.WhatsAppTarget;
import com.xl.thunder.common.AppContext;
import com.xl.thunder.common.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class ShareTargets {

    /**
     * Dispatches on the runtime type. Any other ShareInfo implementation throws RuntimeException,
     * and a null argument fails earlier, with NullPointerException from getClass.
     */
    public static List<ShareItem> targetsFor(ShareInfo shareInfo){
        List<ShareItem> shareItems = null;
        if (shareInfo instanceof UriShareInfo){
            shareItems = uriTargets();

        } else if (shareInfo instanceof ShareFileInfo){
            // Two or more paths make a batch, which leaves out whatsAppTarget and messengerTarget;
            // zero or one path keeps them.
            shareItems = fileTargets(((ShareFileInfo) shareInfo).paths.size() > 1);

        } else if (shareInfo instanceof ApkShareInfo){
            shareItems = apkTargets();
        }

        if (shareItems != null){
            return shareItems;

        } else {
            throw new RuntimeException("shareInfo type is not support! shareInfo is " + shareInfo.getClass());
        }
    }

    /**
     * The three DefaultPackageTarget entries come first, then the single-file entries, then more.
     */
    private static List<ShareItem> fileTargets(final boolean batchFiles) {
        ArrayList<ShareItem> targets = new ArrayList<>();
        addIfPresent(targets, shareItTarget());
        addIfPresent(targets, xenderTarget());
        addIfPresent(targets, bluetoothTarget());

        if (!batchFiles){
            addIfPresent(targets, whatsAppTarget());
            addIfPresent(targets, messengerTarget());
        }

        addIfPresent(targets, moreTarget());

        return targets;
    }

    /**
     * Link choices use only PackageTarget-based entries plus more; facebookTarget requires the
     * install here.
     */
    private static List<ShareItem> uriTargets() {
        ArrayList<ShareItem> targets = new ArrayList<>();

        addIfPresent(targets, whatsAppTarget());
        addIfPresent(targets, facebookTarget(true));
        addIfPresent(targets, messengerTarget());
        addIfPresent(targets, facebookLiteTarget());
        addIfPresent(targets, messengerLiteTarget());

        addIfPresent(targets, moreTarget());

        return targets;
    }

    /**
     * APK choices join the file entries and the link entries in that order, ending with more.
     */
    private static List<ShareItem> apkTargets() {
        ArrayList<ShareItem> targets = new ArrayList<>();

        addIfPresent(targets, shareItTarget());
        addIfPresent(targets, xenderTarget());
        addIfPresent(targets, bluetoothTarget());

        addIfPresent(targets, whatsAppTarget());
        addIfPresent(targets, facebookTarget(true));
        addIfPresent(targets, messengerTarget());
        addIfPresent(targets, facebookLiteTarget());
        addIfPresent(targets, messengerLiteTarget());

        addIfPresent(targets, moreTarget());

        return targets;
    }

    /**
     * Keys match the package names passed to createTarget, plus "more"; null, empty or unknown
     * keys return null. Entries other than facebookTarget(false) and more still need their package
     * installed, so a known key can also return null.
     */
    public static ShareItem findTarget(String pn){
        if (TextUtils.isEmpty(pn)){
            return null;
        }
        switch (pn){
            case "cn.xender":
                return  xenderTarget();

            case "com.lenovo.anyshare.gps":
                return  shareItTarget();

            case "more":
                return  moreTarget();

            case "com.whatsapp":
                return  whatsAppTarget();

            // This lookup skips the install check for this package, unlike the list builders.
            case "com.facebook.katana":
                return facebookTarget(false);

            case "com.facebook.lite":
                return facebookLiteTarget();

            case "com.facebook.orca":
                return messengerTarget();

            case "com.facebook.mlite":
                return messengerLiteTarget();

            case "com.android.bluetooth":
                return bluetoothTarget();

            default:
                return null;
        }
    }

    private static void addIfPresent(List<ShareItem> list, ShareItem item) {
        if (item == null) {
            return;
        }
        list.add(item);
    }

    private static ShareItem whatsAppTarget() {
        // WhatsAppTarget replaces a plain PackageTarget here, so APKs are sent as files.
        ShareItem shareItem = createTarget(true, "com.whatsapp", R.string.share_name_whatsapp,
                R.drawable.share_icon_whatsapp, new WhatsAppTarget());
        return shareItem;
    }

    private static ShareItem facebookTarget(final boolean needInstalled) {
        return createTarget(needInstalled, "com.facebook.katana", R.string.share_name_facebook,
                R.drawable.share_icon_facebook, new PackageTarget("com.facebook.katana"));
    }

    private static ShareItem facebookLiteTarget() {
        return createTarget(true, "com.facebook.lite", R.string.share_name_facebook_lite,
                R.drawable.share_icon_facebook_lite, new PackageTarget("com.facebook.lite"));
    }

    private static ShareItem messengerTarget() {
        return createTarget(true, "com.facebook.orca", R.string.share_name_messenger,
                R.drawable.share_icon_messenger, new PackageTarget("com.facebook.orca"));
    }

    private static ShareItem messengerLiteTarget() {
        return createTarget(true, "com.facebook.mlite", R.string.share_name_messenger_lite,
                R.drawable.share_icon_messenger_lite, new PackageTarget("com.facebook.mlite"));
    }

    /**
     * The three entries built here and below use DefaultPackageTarget, which sends APKs as files
     * and can attach the app's APK to file shares.
     */
    private static ShareItem shareItTarget() {
        return createTarget(true, "com.lenovo.anyshare.gps", R.string.share_name_shareit,
                R.drawable.share_icon_shareit, new DefaultPackageTarget("com.lenovo.anyshare.gps"));
    }

    private static ShareItem xenderTarget() {
        return createTarget(true, "cn.xender", R.string.share_name_xender,
                R.drawable.share_icon_xender,new DefaultPackageTarget("cn.xender"));
    }

    private static ShareItem bluetoothTarget() {
        return createTarget(true, "com.android.bluetooth", R.string.share_name_bluetooth,
                R.drawable.share_icon_bluetooth, new DefaultPackageTarget("com.android.bluetooth"));
    }

    private static ShareItem moreTarget() {
        // needInstalled is false, so this entry is never filtered out.
        return createTarget(false, "more", R.string.share_name_more,
                R.drawable.share_icon_more, new MoreTarget());
    }

    /**
     * With needInstalled false the condition short-circuits and AppUtils is never consulted; pn
     * serves both as the install key and as the item's packageName.
     */
    private static ShareItem createTarget(boolean needInstalled, String pn, int desc, int icon, ShareTarget target) {
        if (!needInstalled ||AppUtils.isAppInstalled(AppContext.Holder.instance.app, pn)) {
            ShareItem item = new ShareItem(pn, desc);
            item.iconRes = icon;
            item.target = target;
            return item;
        }
        return null;
    }
}
