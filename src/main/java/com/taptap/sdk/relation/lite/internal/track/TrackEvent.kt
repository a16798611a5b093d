/*
 * Every event has the same shape: action, page and object type strings plus context, extras and
 * args maps.
 */
package com.taptap.sdk.relation.lite.internal.track

/** An OpenLog event; submit() reports it through RelationLiteTracker. */
interface TrackEvent {
    val action: String
    val page: String
    val ctx: Map<String, String>
    val objectType: String
    val extras: Map<String, String>
    val args: Map<String, String>

    fun submit()
}
