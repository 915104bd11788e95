/*
 * A Robolectric shadow for AssetManager on SDK 34 and above, chosen through its Picker, that
 * replaces the native list call. Listing the root path returns only the first path segment of each
 * entry, with repeats dropped in first-seen order; any other path passes through unchanged.
 */
package com.brinelin.gosticker.app;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.ShadowPicker;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowAssetManager;

/**
 * The host's part, named in robolectric.properties: on a device, listing the assets' root gives its
 * top-level names ("theme_assets_default"); Robolectric gives every file below it
 * ("theme_assets_default/cover.png"). This lists the root as a device does.
 */
@Implements(value = AssetManager.class, minSdk = 34, shadowPicker = ShadowTopLevelAssetList.Picker.class,
        isInAndroidSdk = false)
public class ShadowTopLevelAssetList extends ShadowArscAssetManager14 {
    /**
     * Tells Robolectric to use this class as the AssetManager shadow.
     */
    public static final class Picker implements ShadowPicker<ShadowAssetManager> {
        @Override
        public Class<? extends ShadowAssetManager> pickShadowClass() {
            return ShadowTopLevelAssetList.class;
        }
    }

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager14.nativeList(ptr, path);
        // Only the root, the empty path, is rewritten; a null result passes through.
        if (names == null || !path.isEmpty()) {
            return names;
        }
        // The LinkedHashSet keeps the first-seen order and drops repeats: "a/x.png", "a/y.png",
        // "b" give "a", "b".
        Set<String> top = new LinkedHashSet<>();
        for (String name : names) {
            top.add(name.split("/")[0]);
        }
        return top.toArray(new String[0]);
    }
}
