/*
 * TapActivityLifecycleTracker is registered with the Application and relays only the resumed,
 * stopped and destroyed events to a set of SDK callbacks. Each callback overrides just the events
 * it wants; GenericPayment uses it to wait for the game's activity to come back.
 */
package com.taptap.sdk.base.utils.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

interface TapActivityLifecycleCallbacks {
    fun onActivityResumed(activity: Activity) {}

    fun onActivityStopped(activity: Activity) {}

    fun onActivityDestroyed(activity: Activity) {}
}

/**
 * Hands the application's activity events on to the SDK's listeners.
 */
object TapActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Linked set: callbacks run in registration order, and adding one twice keeps a single entry.
     */
    private val callbacks = linkedSetOf<TapActivityLifecycleCallbacks>()
    private var application: Application? = null

    fun register(application: Application) {
        // Detaches from any earlier Application first, so events aren't relayed twice.
        this.application?.unregisterActivityLifecycleCallbacks(this)
        this.application = application
        application.registerActivityLifecycleCallbacks(this)
    }

    @Synchronized
    fun registerActivityLifecycleCallbacks(callback: TapActivityLifecycleCallbacks) {
        callbacks.add(callback)
    }

    @Synchronized
    fun unregisterActivityLifecycleCallbacks(callback: TapActivityLifecycleCallbacks) {
        callbacks.remove(callback)
    }

    private fun each(block: (TapActivityLifecycleCallbacks) -> Unit) =
        synchronized(this) { callbacks.toList() }.forEach(block)

    override fun onActivityResumed(activity: Activity) = each { it.onActivityResumed(activity) }

    override fun onActivityStopped(activity: Activity) = each { it.onActivityStopped(activity) }

    override fun onActivityDestroyed(activity: Activity) = each { it.onActivityDestroyed(activity) }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
