/*
 * Declares static native entry points that take and return Activity, JSONObject, String and Uri
 * values, with fields for a tag, key, value and Handler. Every method body is native, so nothing
 * here runs until the static initializer has bound the implementations, and any first use of the
 * class triggers that binding.
 */
package io.avm.bridge;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

import org.json.JSONObject;

public final class NativeBridge {
    public static final String TAG = null;
    public static final String KEY = null;
    public static final String VALUE = null;
    public static final Handler HANDLER = null;

    // Binds the native method implementations and runs the native static initializer.
    static {
        // Registering comes first, so the native initializer on the next line can already call
        // this class's own native methods.
        LORVOLIN0.registerNativesForClass(176, NativeBridge.class);
        Hidden0.special_clinit_176_00(NativeBridge.class);
    }

    public static native void b();

    public static native void g(Activity activity);

    public static native void h(JSONObject obj, String value);

    public static native void d(JSONObject obj, String key, int value);

    public static native JSONObject i(String key, String value);

    public static native JSONObject e(String value);

    public static native String a(String value);

    /**
     * Being private, c cannot be called by Java code outside this class.
     */
    private static native String c(String value);

    public static native Uri f(String value);
}
