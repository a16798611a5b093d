/*
 * Reports whether start-up has finished and whether a module is present, judged by whether its
 * mapped class loads. A name that is not in the map answers false.
 */
package com.taptap.sdk.initializer.api.check

import com.taptap.sdk.core.TapTapSdk

object TapSdkChecker {
    private val moduleClasses = mapOf("TapRelationLite" to "com.taptap.sdk.relation.lite.TapTapRelationLite")

    /** True once TapTapSdk.init has run every start-up task. */
    fun checkInitialize(): Boolean = TapTapSdk.isInitialized

    /** True when the named module is part of the game. */
    fun checkModule(name: String): Boolean =
        moduleClasses[name]?.let { runCatching { Class.forName(it) }.isSuccess } ?: false
}
