/*
 * Holds the fields of one shared item and copies them onto an analytics event as its share
 * parameters.
 */
package com.xl.share;

import com.xl.thunder.common.report.event.AnalyticsEvent;
import com.xl.thunder.common.util.UrlCodec;

public final class ShareContentHelper {

    public static final class ShareContent {

        public String title;
        public String url;
        public String filename;
        public String from;
    }

    /**
     * Adds four fields plus a domain taken from the url. ShareManager uses it for both its
     * share_to and share_result events, so both events carry the same parameters.
     */
    static void addShareParams(AnalyticsEvent event, ShareContent content) {
        event
                .add("from", content.from)
                .add("url", content.url)
                .add("domain", UrlCodec.getDomain(content.url))
                .add("filename", content.filename);
    }


}
