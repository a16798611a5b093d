/*
 * Returns a new one-element list holding a Task for RelationLiteInitializeTask that names
 * LoginInitializeTask by fully qualified name.
 */
package com.taptap.sdk.initialize

import com.taptap.sdk.relation.lite.internal.RelationLiteInitializeTask
import com.taptap.sdk.startup.task.Task

class Sdk_tap_relation_lite_TaskFactory {

    fun create(): List<Task> {
        val list = arrayListOf<Task>()
        list.add(Task("RelationLiteInitializeTask", RelationLiteInitializeTask::class.java, false, 0, setOf("com.taptap.sdk.login.LoginInitializeTask")))

        return list
    }
}
