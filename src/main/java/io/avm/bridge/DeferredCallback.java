/*
 * Runnable that pairs a ComponentCallbacks with an index. LifecycleTracker builds two of these,
 * with index 0 and index 1, and run is native.
 */
package io.avm.bridge;

import android.content.ComponentCallbacks;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

public final class DeferredCallback implements Runnable {
    public final int index;
    public final ComponentCallbacks callbacks;

    static {
        LORVOLIN0.registerNativesForClass(158, DeferredCallback.class);
        Hidden0.special_clinit_158_20(DeferredCallback.class);
    }

    public DeferredCallback(ComponentCallbacks callbacks, int index) {
        this.index = index;
        this.callbacks = callbacks;
    }

    @Override
    public final native void run();
}
