/*
 * Holds the URL and title of the page shown in the browser.
 */
package com.brinelin.gosticker.web.browser;

public final class PageInfo {
    String url;
    String title;

    public PageInfo(String url) {
        this.url = url;
    }

    public PageInfo() {
    }
}
