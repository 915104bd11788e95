/*
 * Receives a share outcome; on link paths, onFinished is called before onResult.
 */
package com.xl.share.target;

public interface ShareCallback {
    void onResult(boolean success);

    void onFinished();
}
