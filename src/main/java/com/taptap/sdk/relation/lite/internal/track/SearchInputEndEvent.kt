/*
 * Carries a search-input end event for analytics: values set on the Builder are copied into the
 * data class by build(), and submit() sends them to RelationLiteTracker.track, so nothing is sent
 * until submit() is called.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

data class SearchInputEndEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>
) : TrackEvent {
    private constructor(builder: Builder) : this(
        builder.action,
        builder.page,
        builder.ctx,
        builder.objectType,
        builder.extras,
        builder.args
    )

    override fun submit() {
        RelationLiteTracker.track(action, page, objectType, ctx.toMutableMap(), args.toMutableMap(), extras.toMutableMap())
    }

    /**
     * Every field starts empty and build() checks nothing, so an unset action or page reaches the
     * tracker as an empty string.
     */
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
            // Reassigns ctx to a new map with the pair added, and a repeated key keeps only the
            // last value: putCtx("a","1") followed by putCtx("a","2") leaves a=2.
            ctx += (key to value)
        }

        fun putExtras(key: String, value: String) = apply {
            extras += (key to value)
        }

        fun putArgs(key: String, value: String) = apply {
            args += (key to value)
        }

        fun build() = SearchInputEndEvent(this)
    }
}
