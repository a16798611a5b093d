/*
 * Abstract holder of one native static that takes a ConfigAwareLayout.
 */
package io.avm.bridge;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

public abstract class ViewHelper {
    static {
        LORVOLIN0.registerNativesForClass(162, ViewHelper.class);
        Hidden0.special_clinit_162_10(ViewHelper.class);
    }

    public static native void a(ConfigAwareLayout layout);
}
