/*
 * Common type for every shareable item, exposing its channel content.
 */
package com.xl.share.info;

import com.xl.share.ShareContentHelper;

public interface ShareInfo {
    ShareContentHelper.ShareContent getChannel();
}
