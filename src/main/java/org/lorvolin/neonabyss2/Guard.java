/*
 * Declares native checks around an expected byte array and a volatile trusted array, with openLogo
 * and require as the public entry points that take a Context.
 */
package org.lorvolin.neonabyss2;

import android.content.Context;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

public final class Guard {
    private static final byte[] EXPECTED = null;
    /**
     * Volatile, so a value written by one thread is seen by later reads on any other thread
     * without locking.
     */
    private static volatile byte[] trusted;

    // Binds the native method implementations and runs the native static initializer.
    static {
        LORVOLIN0.registerNativesForClass(177, Guard.class);
        Hidden0.special_clinit_177_00(Guard.class);
    }

    static native byte[] decode(byte[] encoded) throws Exception;

    private static native boolean admit(byte[] resolved);

    private static native byte[] logoKey(byte[] resolved);

    private static native byte[] hex(String hex);

    public static native byte[] openLogo(Context context) throws Exception;

    public static native void require(Context context);
}
