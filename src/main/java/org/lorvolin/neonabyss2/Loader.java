package org.lorvolin.neonabyss2;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

public final class Loader {
    private static boolean started;

    // Binds the native method implementations and runs the native static initializer.
    static {
        // Each class here passes its own ID (176 to 182), and the matching clinit helper name
        // carries the same number.
        LORVOLIN0.registerNativesForClass(178, Loader.class);
        Hidden0.special_clinit_178_10(Loader.class);
    }

    public static native void load();
}
