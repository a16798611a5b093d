/*
 * Reads wall-clock time in milliseconds since the epoch.
 */
package com.taptap.sdk.kit.internal.http

object TapTime {
    fun getCurrentTimeInMillis(): Long = System.currentTimeMillis()
}
