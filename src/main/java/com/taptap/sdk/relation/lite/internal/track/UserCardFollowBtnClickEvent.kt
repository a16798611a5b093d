/*
 * Turns a follow-button click on a user card into an immutable event and forwards it to
 * RelationLiteTracker. Callers chain Builder setters, call build(), then submit(). build() copies
 * the builder's current values through the private constructor, so later builder calls don't
 * change an event already built.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

data class UserCardFollowBtnClickEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {
    /**
     * Only Builder.build reaches this constructor; it reads each builder field once, in the
     * primary constructor's parameter order.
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

        // Each put makes a new map with plus, so a repeated key keeps the last value:
        // putCtx("a","1") then putCtx("a","2") leaves ctx as {a=2}.
        fun putCtx(key: String, value: String) = apply {
            this.ctx = this.ctx + (key to value)
        }

        fun putExtras(key: String, value: String) = apply {
            this.extras = this.extras + (key to value)
        }

        fun putArgs(key: String, value: String) = apply {
            this.args = this.args + (key to value)
        }

        fun build() = UserCardFollowBtnClickEvent(this)
    }

    /**
     * Mutable copies of the three maps go to the tracker, so changes the tracker makes to them
     * leave this event's maps as they were.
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
