/*
 * Starts the SDK. Every init call stores the context and registers the activity tracker. Only the
 * first call that finishes then orders every module's tasks and runs them, creating each through
 * its no-argument constructor. init is synchronized, so a second caller waits and then finds
 * isInitialized set.
 */
package com.taptap.sdk.core

import android.app.Application
import android.content.Context
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.initialize.Sdk_tap_moment_TaskFactory
import com.taptap.sdk.initialize.Sdk_tap_payment_checkout_TaskFactory
import com.taptap.sdk.initialize.Sdk_tap_payment_core_TaskFactory
import com.taptap.sdk.initialize.Sdk_tap_payment_iap_TaskFactory
import com.taptap.sdk.initialize.Sdk_tap_relation_lite_TaskFactory
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.startup.task.Task

class TapTapSdkOptions(val clientId: String, val region: RegionType)

/**
 * The SDK's start-up: runs every module's tasks, each after the tasks it depends on. A dependency
 * on a module that the game does not hold counts as met.
 */
object TapTapSdk {
    @Volatile
    var isInitialized = false
        private set

    @JvmStatic
    @Synchronized
    fun init(context: Context, sdkOptions: TapTapSdkOptions) {
        TapTapKit.init(context)
        (context.applicationContext as? Application)?.let { TapActivityLifecycleTracker.register(it) }
        if (isInitialized) return
        for (task in order(taskList())) {
            TapLogger.logd("TapTapSdk", "run ${task.name}")
            // An exception from a task ends init here and leaves isInitialized false, so the next
            // call runs the whole list again.
            task.clazz.getDeclaredConstructor().newInstance().init(context, sdkOptions)
        }
        isInitialized = true
    }

    private fun taskList(): List<Task> = Sdk_tap_payment_core_TaskFactory().create() +
        Sdk_tap_payment_checkout_TaskFactory().create() +
        Sdk_tap_payment_iap_TaskFactory().create() +
        Sdk_tap_relation_lite_TaskFactory().create() +
        Sdk_tap_moment_TaskFactory().create()

    /**
     * Orders depth-first. Tasks are visited by ascending priority, and each visit first visits
     * those of its listed dependencies that are in the list, then appends the task to done.
     * Example: A (priority 0) depends on B (priority 1); visiting A visits B first, giving B, A.
     */
    internal fun order(tasks: List<Task>): List<Task> {
        val byClass = tasks.associateBy { it.clazz.name }
        val done = linkedSetOf<String>()
        val visiting = mutableSetOf<String>()
        fun visit(task: Task) {
            val key = task.clazz.name
            if (key in done) return
            // A key that is in visiting but not yet in done lies on the current path, so meeting
            // it again means a cycle, and check throws IllegalStateException.
            check(visiting.add(key)) { "Start-up tasks depend on each other in a cycle at ${task.name}" }
            task.dependencies.mapNotNull { byClass[it] }.forEach { visit(it) }
            done.add(key)
        }
        tasks.sortedBy { it.priority }.forEach { visit(it) }
        return done.map { byClass.getValue(it) }
    }
}
