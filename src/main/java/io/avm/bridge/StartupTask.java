/*
 * Stateless Runnable whose run is native; its static block performs registration.
 */
package io.avm.bridge;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

public final class StartupTask implements Runnable {
    static {
        LORVOLIN0.registerNativesForClass(175, StartupTask.class);
        Hidden0.special_clinit_175_10(StartupTask.class);
    }

    @Override
    public final native void run();
}
