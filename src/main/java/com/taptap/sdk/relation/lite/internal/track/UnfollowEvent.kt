/*
 * Packages one tracking event's action, page, object type and three string maps. The Builder
 * assembles them and RelationLiteTracker receives them. Call build() once all values are set. The
 * result is immutable, and each call to submit() passes fresh copies of its maps.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

data class UnfollowEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {

    /**
     * Only Builder.build() uses this constructor, and it takes the builder's fields as they are at
     * that moment.
     */
    private constructor(builder: Builder) : this(
        builder.action,
        builder.page,
        builder.ctx,
        builder.objectType,
        builder.extras,
        builder.args,
    )

    class Builder {
        internal var action = ""
            private set
        internal var page = ""
            private set
        internal var objectType = ""
            private set
        internal var ctx = mapOf<String, String>()
            private set
        internal var extras = mapOf<String, String>()
            private set
        internal var args = mapOf<String, String>()
            private set
        fun action(action: String) = apply { this.action = action }
        fun page(page: String) = apply { this.page = page }
        fun objectType(value: String) = apply { this.objectType = value }
        fun putCtx(key: String, value: String) = apply { ctx = ctx + (key to value) }
        fun putExtras(key: String, value: String) = apply { extras = extras + (key to value) }
        // Each call builds a new map, and setting the same key twice keeps the later value.
        fun putArgs(key: String, value: String) = apply { args = args + (key to value) }
        fun build() = UnfollowEvent(this)
    }

    override fun submit() {
        // The tracker receives args before extras, while the constructor takes extras first.
        RelationLiteTracker.track(
            action,
            page,
            objectType,
            ctx.toMutableMap(),
            args.toMutableMap(),
            extras.toMutableMap(),
        )
    }
}
