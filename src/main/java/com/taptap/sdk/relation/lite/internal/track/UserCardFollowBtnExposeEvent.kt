/*
 * Records that a follow button on a user card was shown, using a Builder that fills an immutable
 * data-class event. The builder holds the working state. build() snapshots it through the private
 * constructor, and submit() hands the fields to RelationLiteTracker.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

data class UserCardFollowBtnExposeEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {
    private constructor(builder: Builder) : this(
        builder.action,
        builder.page,
        builder.ctx,
        builder.objectType,
        builder.extras,
        builder.args,
    )

    class Builder {
        // Readable within the module but settable only through the chained methods below; a value
        // never set stays at "" or an empty map.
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

        fun objectType(value: String) = apply { this.objectType = value }

        fun putCtx(key: String, value: String) = apply {
            this.ctx = this.ctx + (key to value)
        }

        fun putExtras(key: String, value: String) = apply {
            this.extras = this.extras + (key to value)
        }

        // plus returns a fresh map rather than changing the old one, so an event already built
        // from this builder keeps its args; a second putArgs with the same key overwrites the
        // first.
        fun putArgs(key: String, value: String) = apply {
            this.args = this.args + (key to value)
        }

        fun build() = UserCardFollowBtnExposeEvent(this)
    }

    /**
     * toMutableMap passes copies, so the tracker gets maps it may change without affecting this
     * event.
     */
    override fun submit() {
        RelationLiteTracker.track(
            action = action,
            page = page,
            objectType = objectType,
            ctx = ctx.toMutableMap(),
            args = args.toMutableMap(),
            extras = extras.toMutableMap(),
        )
    }
}
