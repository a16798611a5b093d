/*
 * Task only carries data and has no behavior of its own; InitializeTask.init is the single entry
 * point for a module's start-up work and receives a Context and the SDK options.
 */
package com.taptap.sdk.startup.task

import android.content.Context
import com.taptap.sdk.core.TapTapSdkOptions

/**
 * One start-up entry of a module: [clazz] is an [InitializeTask] that runs once every task named
 * in [dependencies] (fully qualified class names) has run.
 */
class Task(
    val name: String,
    val clazz: Class<out InitializeTask>,
    val async: Boolean,
    val priority: Int,
    val dependencies: Set<String>
)

/** The work a module does at start-up. */
interface InitializeTask {
    fun init(context: Context, options: TapTapSdkOptions)
}
