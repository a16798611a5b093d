/*
 * Fire-and-forget helpers that run a block on the main thread or on the IO pool, in scopes that
 * last as long as the process. SupervisorJob keeps one failing block from cancelling the rest.
 */
package com.taptap.sdk.license.extensions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

private val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
private val asyncScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

fun runOnMain(block: () -> Unit): Job = mainScope.launch { block() }

fun runAsync(block: () -> Unit): Job = asyncScope.launch { block() }

/** Upper-case hex of each byte, joined with ':' (e.g. "A9:99:C3"). */
fun byte2HexFormatted(arr: ByteArray): String = arr.joinToString(":") { "%02X".format(it) }
