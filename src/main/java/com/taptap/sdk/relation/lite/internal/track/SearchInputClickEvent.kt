/*
 * Describes one search-input click for analytics: a Builder gathers the action, page, object type
 * and three string maps, build() hands them to a private constructor, and submit() forwards them
 * to RelationLiteTracker.track.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

data class SearchInputClickEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>
) : TrackEvent {
    /**
     * Copies the Builder's current values; the Builder's maps are read-only and each put call
     * replaces them with new maps, so later put calls on that Builder do not alter this event.
     */
    private constructor(builder: Builder) : this(
        builder.action,
        builder.page,
        builder.ctx,
        builder.objectType,
        builder.extras,
        builder.args
    )

    override fun submit() {
        // The tracker takes its arguments in the order ctx, args, extras, unlike the constructor's
        // order, and each map is passed as a fresh mutable copy.
        RelationLiteTracker.track(action, page, objectType, ctx.toMutableMap(), args.toMutableMap(), extras.toMutableMap())
    }

    class Builder {
        internal var action: String = ""
            private set
        internal var page: String = ""
            private set
        internal var objectType: String = ""
            private set
        internal var ctx: Map<String, String> = emptyMap()
            private set
        internal var extras: Map<String, String> = emptyMap()
            private set
        internal var args: Map<String, String> = emptyMap()
            private set

        fun action(action: String) = apply { this.action = action }

        fun page(page: String) = apply { this.page = page }

        fun objectType(value: String) = apply { objectType = value }

        fun putCtx(key: String, value: String) = apply {
            ctx += (key to value)
        }

        fun putExtras(key: String, value: String) = apply {
            extras += (key to value)
        }

        fun putArgs(key: String, value: String) = apply {
            args += (key to value)
        }

        fun build() = SearchInputClickEvent(this)
    }
}
