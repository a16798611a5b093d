/*
 * Runnable that captures preferences, a key and a PackageInfo when it is built; its run is native.
 * JsonPayloadTask holds a reference to one.
 */
package io.avm.bridge;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

public final class PackageInfoTask implements Runnable {
    public final SharedPreferences prefs;
    public final String key;
    public final PackageInfo packageInfo;

    static {
        LORVOLIN0.registerNativesForClass(174, PackageInfoTask.class);
        Hidden0.special_clinit_174_20(PackageInfoTask.class);
    }

    public PackageInfoTask(SharedPreferences prefs, String key, PackageInfo packageInfo) {
        this.prefs = prefs;
        this.key = key;
        this.packageInfo = packageInfo;
    }

    @Override
    public final native void run();
}
