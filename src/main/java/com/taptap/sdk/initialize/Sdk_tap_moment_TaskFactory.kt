/*
 * Returns a new one-element list holding a Task for MomentInitializeTask that lists the gid, DB
 * and login initialize tasks by fully qualified class name.
 */
package com.taptap.sdk.initialize

import com.taptap.sdk.moment.MomentInitializeTask
import com.taptap.sdk.startup.task.Task

class Sdk_tap_moment_TaskFactory {

    fun create(): List<Task> {
        val list = arrayListOf<Task>()
        list.add(Task("MomentInitializeTask", MomentInitializeTask::class.java, false, 0, setOf("com.taptap.sdk.gid.GidInitializeTask", "com.taptap.sdk.db.DBInitializeTask", "com.taptap.sdk.login.LoginInitializeTask")))

        return list
    }
}
