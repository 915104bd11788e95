/*
 * One entry of the share dialog: a package or channel key, a display name, an icon resource and
 * the target that performs the share.
 */
package com.xl.share.ui;

import com.xl.share.target.ShareTarget;
import com.xl.thunder.common.AppContext;

public final class ShareItem {

    int iconRes;
    //shareapp package name or share channel
    public String packageName;
    String name;
    public ShareTarget target;

    private ShareItem(String packageName, String description) {
        this.packageName = packageName;
        this.name = description;
    }

    @SuppressWarnings("ConstantConditions")
    public ShareItem(String packageName, int descRes) {
        // The display name is resolved from the string resource once, at construction.
        this(packageName, AppContext.Holder.instance.app.getString(descRes));
    }
}
