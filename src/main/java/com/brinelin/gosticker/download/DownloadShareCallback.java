/*
 * Declares a final ShareManager.ShareCallback implementation with no members of its own.
 */
package com.brinelin.gosticker.download;

import com.xl.share.ShareManager;

public final class DownloadShareCallback implements ShareManager.ShareCallback {
}
