/*
 * Builds a page_show event for a web page through EventFactory, tagged with the page source, the
 * full URL and the URL's domain.
 */
package com.brinelin.gosticker.web.stat;

import com.xl.thunder.common.report.event.EventFactory;
import com.xl.thunder.common.util.UrlCodec;

public final class PageShowReporter {
    private static String pageShowEvent = "vlcip_page_show";

    public static void reportPageShow(String pageUrl, String pageFrom) {
        EventFactory.create(pageShowEvent, "page_show").add("pagefrom", pageFrom).add("pageurl", pageUrl)
                .add("pagedomain", UrlCodec.getDomain(pageUrl));
    }
}
