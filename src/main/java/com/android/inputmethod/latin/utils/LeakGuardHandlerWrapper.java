/*
 * Handler bound to the main looper whose owner can be read back until it is collected.
 */
package com.android.inputmethod.latin.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly, so pending messages don't keep it alive.
 */
public class LeakGuardHandlerWrapper<T> extends Handler {
    private final WeakReference<T> ownerInstanceRef;

    public LeakGuardHandlerWrapper(T ownerInstance) {
        // Messages are always handled on the main thread, whatever thread built the handler.
        super(Looper.getMainLooper());
        ownerInstanceRef = new WeakReference<>(ownerInstance);
    }

    /** The owner, or null once it has been collected. */
    public T getOwnerInstance() {
        return ownerInstanceRef.get();
    }
}
