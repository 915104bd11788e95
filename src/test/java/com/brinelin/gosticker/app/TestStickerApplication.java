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
 * lacks, are not loaded: its image pipeline runs without native code.
 */
public class TestStickerApplication extends StickerApplication {
    @Override
    public void onCreate() {
        // Each test is a new device: its own shared storage.
        ShadowEnvironment.reset();
        ShadowEnvironment.addExternalDir("sdcard-" + System.nanoTime());
        SoLoader.setInTestMode();
        getContentResolver().getType(StickerContentProvider.CONTENT_URI);
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
    }
}
