/*
 * Receives activity-lifecycle and component callbacks, all native, and holds the state they share.
 * That state is a config JSON and its key, the Application, an OverlayDialog, an observer set, a
 * weak activity reference, flags for ready, shown and paused, a start time, a last value and
 * preferences. Each tracker builds three runnables from itself: DeferredCallback instances with
 * index 0 and index 1, and a TrackerTask. The static b takes a key, a config and preferences.
 */
package io.avm.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

import java.lang.ref.WeakReference;
import java.util.HashSet;

import org.json.JSONObject;

public final class LifecycleTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {
    /**
     * Declared null.
     */
    public static final LifecycleTracker EMPTY = null;

    public JSONObject config;
    public String configKey;
    public Application application;
    public OverlayDialog dialog;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread, whichever
     * thread created the tracker.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final HashSet observers = new HashSet();
    /**
     * Starts empty, so get() returns null until an activity is stored. The weak reference does not
     * keep an activity alive.
     */
    public WeakReference activityRef = new WeakReference(null);
    public boolean ready;
    public boolean shown;
    public boolean paused;
    public long startTime;
    public String lastValue = "";
    public SharedPreferences prefs;

    /**
     * Created once per tracker and reused, so the same instance can be posted or removed through
     * mainHandler.
     */
    public final DeferredCallback openRunnable = new DeferredCallback(this, 0);
    public final DeferredCallback closeRunnable = new DeferredCallback(this, 1);
    public final TrackerTask tickRunnable = new TrackerTask(this);

    static {
        LORVOLIN0.registerNativesForClass(160, LifecycleTracker.class);
        Hidden0.special_clinit_160_00(LifecycleTracker.class);
    }

    public static native void b(String key, JSONObject config, SharedPreferences prefs);

    public final native void a(Activity activity);

    public final native void c();

    public final native void e();

    public final native void f();

    public final native void g();

    public final native void h();

    public final native void d(boolean visible);

    @Override
    public final native void onActivityCreated(Activity activity, Bundle savedInstanceState);

    @Override
    public final native void onActivityStarted(Activity activity);

    @Override
    public final native void onActivityResumed(Activity activity);

    @Override
    public final native void onActivityPaused(Activity activity);

    @Override
    public final native void onActivityStopped(Activity activity);

    @Override
    public final native void onActivitySaveInstanceState(Activity activity, Bundle outState);

    @Override
    public final native void onActivityDestroyed(Activity activity);

    @Override
    public final native void onConfigurationChanged(Configuration newConfig);

    @Override
    public final native void onLowMemory();
}
