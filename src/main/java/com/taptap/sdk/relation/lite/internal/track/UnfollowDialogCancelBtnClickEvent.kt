/*
 * Records a cancel-button click in the unfollow dialog: the Builder collects fields one call at a
 * time, build() turns them into this read-only data class, and submit() passes them to
 * RelationLiteTracker.track.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

data class UnfollowDialogCancelBtnClickEvent(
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
        // toMutableMap gives the tracker its own copies, so whatever it does to those maps leaves
        // this event's ctx, args and extras unchanged; args is passed before extras.
        RelationLiteTracker.track(action, page, objectType, ctx.toMutableMap(), args.toMutableMap(), extras.toMutableMap())
    }

    class Builder {
        /**
         * Setters are private, so values change only through the fluent methods below, each of
         * which returns this Builder for chaining.
         */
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

        fun build() = UnfollowDialogCancelBtnClickEvent(this)
    }
}
