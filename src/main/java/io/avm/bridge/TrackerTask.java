package io.avm.bridge;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

/**
 * Runnable bound to one LifecycleTracker, fixed at construction. Its run is native.
 */
public final class TrackerTask implements Runnable {
    public final LifecycleTracker tracker;

    static {
        LORVOLIN0.registerNativesForClass(159, TrackerTask.class);
        Hidden0.special_clinit_159_20(TrackerTask.class);
    }

    public TrackerTask(LifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final native void run();
}
