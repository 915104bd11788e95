/*
 * Keeps a done flag whose reads and writes both synchronize on lock, which subclasses can also use
 * to guard their own state together with it.
 */
package com.brinelin.gosticker.web.download;

/**
 * Synchronized state management base class
 */
public abstract class StateGuard {
    private boolean done;

    protected final Object lock = new Object();

    public final boolean isDone() {
        synchronized (lock) {
            return done;
        }
    }

    protected final void setDone(boolean done) {
        synchronized (lock) {
            this.done = done;
        }
    }
}
