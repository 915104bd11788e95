/*
 * Holds a process-wide finished flag, reached through InstanceHolder.INSTANCE; MainActivity clears
 * it in onCreate and sets it in finish.
 */
package com.brinelin.gosticker.main;

public final class ActivityState {

    static final class InstanceHolder {
        static ActivityState INSTANCE = new ActivityState();
    }

    boolean finished;

    private ActivityState() {
    }
}
