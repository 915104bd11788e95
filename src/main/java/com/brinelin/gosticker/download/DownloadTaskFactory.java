/*
 * Builds a UriShareInfo for a download. The info holds the URL, the filename as its title and the
 * source, and has enabled set to false. Its channel is a ShareContent that repeats the same URL,
 * filename and source.
 */
package com.brinelin.gosticker.download;

import com.xl.share.ShareContentHelper;
import com.xl.share.info.UriShareInfo;

public final class DownloadTaskFactory {

    public static UriShareInfo createDownloadTask(final String downloadUrl, String filename, String from) {
        final UriShareInfo downloadTask = new UriShareInfo();
        downloadTask.uri = downloadUrl;
        downloadTask.enabled = false;
        downloadTask.title = filename;
        downloadTask.from = from;

        ShareContentHelper.ShareContent shareContent = new ShareContentHelper.ShareContent();
        shareContent.from = from;
        // The content title is the literal "url"; the filename has its own field.
        shareContent.title = "url";
        shareContent.url = downloadUrl;
        shareContent.filename = filename;

        downloadTask.channel = shareContent;

        return downloadTask;
    }
}
