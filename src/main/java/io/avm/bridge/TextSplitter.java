/*
 * Abstract holder of one native static that maps a String to a String array.
 */
package io.avm.bridge;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

public abstract class TextSplitter {
    static {
        LORVOLIN0.registerNativesForClass(171, TextSplitter.class);
        Hidden0.special_clinit_171_10(TextSplitter.class);
    }

    public static native String[] a(String input);
}
