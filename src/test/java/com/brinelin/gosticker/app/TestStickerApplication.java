/*
 * Sets up each application start in a fixed order: new shared storage on the first start only,
 * native-loader test mode, the content provider, the inherited start wrapped in
 * Host.untilPacksChanged, and last a Fresco pipeline that needs no native code.
 */
package com.brinelin.gosticker.app;

import com.evlalor.provider.StickerContentProvider;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part of a device under Robolectric, named in robolectric.properties: shared storage is
 * mounted (so getObbDir has a place), the app's content provider is created before the
 * application, as the system does at process start, and Fresco's native libraries, which the host
 * lacks, are not loaded: its image pipeline runs without native code. A test begins once the app's
 * start has read back the installed packs, as a person starts using an app that has started.
 */
public class TestStickerApplication extends StickerApplication {
    /**
     * Set by this instance's first onCreate, so a later call keeps the storage that first start
     * created.
     */
    private boolean started;

    @Override
    public void onCreate() {
        // Each test is a new device: its own shared storage. A second onCreate is the process
        // starting again on the same storage.
        if (!started) {
            started = true;
            ShadowEnvironment.reset();
            // The nanoTime suffix gives each test's storage a name that no earlier test used.
            ShadowEnvironment.addExternalDir("sdcard-" + System.nanoTime());
        }
        SoLoader.setInTestMode();
        getContentResolver().getType(StickerContentProvider.CONTENT_URI);
        Host.untilPacksChanged(super::onCreate);
        // Shut down first so that initialize starts from no pipeline, whatever set one up before.
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
    }
}
