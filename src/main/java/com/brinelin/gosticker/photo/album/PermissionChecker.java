/*
 * Checks the storage permissions needed before photos are read.
 */
package com.brinelin.gosticker.photo.album;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * The storage permissions that picking photos needs.
 */
final class PermissionChecker {
    /**
     * Package-visible; it is the same array that hasPermissions walks.
     */
    static final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PermissionChecker() {}

    static boolean hasPermissions(Activity activity) {
        for (String permission : permissions) {
            // Both must be granted, and the first one missing gives false.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
