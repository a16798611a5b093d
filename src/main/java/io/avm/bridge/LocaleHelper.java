/*
 * Abstract helper with two native statics: one turns a Configuration into a LocaleList, the other
 * turns a LocaleList into a Locale. LocaleList exists only from API level 24.
 */
package io.avm.bridge;

import android.content.res.Configuration;
import android.os.LocaleList;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

import java.util.Locale;

public abstract class LocaleHelper {
    static {
        LORVOLIN0.registerNativesForClass(161, LocaleHelper.class);
        Hidden0.special_clinit_161_20(LocaleHelper.class);
    }

    public static native LocaleList a(Configuration configuration);

    public static native Locale b(LocaleList localeList);
}
