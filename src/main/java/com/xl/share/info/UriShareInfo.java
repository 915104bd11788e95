/*
 * A link with its title. Targets send it through the share report first when enabled, which is the
 * default, and share the returned URL; otherwise they share uri and title as given.
 */
package com.xl.share.info;

import com.xl.share.ShareContentHelper;

import org.json.JSONObject;

public final class UriShareInfo extends BaseShareInfo {
    public String title;

    public ShareContentHelper.ShareContent channel;

    @Override
    public final ShareContentHelper.ShareContent getChannel() {
        return channel;
    }

    public String uri;

    public boolean enabled = true;

    @Override
    public final String toString() {
        return super.toString() +
                "mTitle='" + title + '\'' +
                ", mUri='" + uri + '\'';
    }

    @Override
    protected final JSONObject resourceContent() {
        return null;
    }
}
