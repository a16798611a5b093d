/*
 * Abstract holder that is never instantiated; its one field, defaultKey, is declared null, and the
 * static block performs registration.
 */
package io.avm.bridge;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

public abstract class ConstantHolder {
    public static final String defaultKey = null;

    static {
        LORVOLIN0.registerNativesForClass(172, ConstantHolder.class);
        Hidden0.special_clinit_172_00(ConstantHolder.class);
    }
}
