/*
 * Holds a tracking event for a failed invite message send, with the same six fields as the other
 * track events. Callers chain Builder setters and call build. build copies the builder's values
 * through a private constructor. submit then sends them to RelationLiteTracker.track.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

/**
 * 邀请上报
 */
internal data class InviteMessageSendFailEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {
    private constructor(builder: Builder) : this(
        action = builder.action,
        page = builder.page,
        ctx = builder.ctx,
        objectType = builder.objectType,
        extras = builder.extras,
        args = builder.args,
    )

    class Builder {
        // Every field starts empty, and build does not check any of them. An event built with no
        // setter calls therefore reaches the tracker with empty strings and empty maps.
        internal var action: String = ""
            private set
        internal var page: String = ""
            private set
        internal var ctx: Map<String, String> = emptyMap()
            private set
        internal var objectType: String = ""
            private set
        internal var extras: Map<String, String> = emptyMap()
            private set
        internal var args: Map<String, String> = emptyMap()
            private set

        fun action(action: String) = apply { this.action = action }
        fun page(page: String) = apply { this.page = page }
        fun putCtx(key: String, value: String) = apply { ctx = ctx + (key to value) }
        fun objectType(value: String) = apply { objectType = value }
        // The put methods add one entry at a time and never remove one. A duplicate key replaces
        // the earlier value, e.g. putExtras("k","x") then putExtras("k","y") leaves k=y.
        fun putExtras(key: String, value: String) = apply { extras = extras + (key to value) }
        fun putArgs(key: String, value: String) = apply { args = args + (key to value) }
        fun build() = InviteMessageSendFailEvent(this)
    }

    override fun submit() {
        // Each map is copied with toMutableMap before it is passed on, which leaves this data
        // class's read-only maps untouched by the tracker.
        RelationLiteTracker.track(
            action = action,
            page = page,
            objectType = objectType,
            ctx = ctx.toMutableMap(),
            args = args.toMutableMap(),
            extras = extras.toMutableMap()
        )
    }
}
