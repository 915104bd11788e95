/*
 * Plain mutable holder for one share request: the media URL and type, title, source, target
 * platform, and extra, which MediaDownloader fills with the local file path.
 */
package com.brinelin.gosticker.web.custom.download;

public final class H5ShareInfo {

    public String title;
    public String url;
    public String from;
    public String mediaType;
    public String sharePlatform;

    public String extra;

    @Override
    public final String toString() {
        return "H5ShareInfo{" +
                "mTitle='" + title + '\'' +
                ", mUrl='" + url + '\'' +
                ", mFrom='" + from + '\'' +
                ", mMediaType='" + mediaType + '\'' +
                ", mSharePlatform='" + sharePlatform + '\'' +
                '}';
    }
}
