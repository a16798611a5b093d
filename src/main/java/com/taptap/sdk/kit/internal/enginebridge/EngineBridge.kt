/*
 * Declares the callback through which the engine gets JSON-string results, and the marker
 * interface for services the engine calls.
 */
package com.taptap.sdk.kit.internal.enginebridge

/** Handed in by the engine; each result goes back to it as a JSON string. */
interface EngineBridgeCallback {
    fun onResult(result: String)
}

/** Marks a service that the engine calls by its annotated names. */
interface IEngineBridgeService
