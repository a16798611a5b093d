/*
 * Because it is a plain Runnable, it can be handed to any Thread or Executor, and its public
 * tracker field shows which tracker the task serves.
 */
package io.avm.bridge;

/**
 * Runnable bound to one LifecycleTracker, fixed at construction. Its run is native, bound by the native library like its siblings'.
 */
public final class TrackerTask implements Runnable {
    public final LifecycleTracker tracker;

    public TrackerTask(LifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final native void run();
}
