/*
 * Holds a tracking event for a successfully sent invite message and submits it to
 * RelationLiteTracker. A Builder collects the action, page, object type and three string maps.
 * build freezes them into this data class, and submit passes them on unchanged apart from copying
 * the maps.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

/**
 * 邀请上报
 */
internal data class InviteMessageSendSuccessEvent(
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
        // The getters are internal so that the private constructor can read them. The setters are
        // private, so the chained methods below are the only way to change a value.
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
        // The plus call allocates a fresh map for every entry. Adding n entries therefore copies
        // the map n times, and the last value wins for a repeated key.
        fun putCtx(key: String, value: String) = apply { ctx = ctx + (key to value) }
        fun objectType(value: String) = apply { objectType = value }
        fun putExtras(key: String, value: String) = apply { extras = extras + (key to value) }
        fun putArgs(key: String, value: String) = apply { args = args + (key to value) }
        fun build() = InviteMessageSendSuccessEvent(this)
    }

    override fun submit() {
        // The arguments are named, so their order here does not have to match the tracker's
        // parameter order. Each map goes over as its own mutable copy.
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
