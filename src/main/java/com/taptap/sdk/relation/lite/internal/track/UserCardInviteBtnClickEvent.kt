/*
 * Builds and sends the tracking record for an invite-button click on a user card. Each Builder
 * setter returns the builder for chaining. build() freezes the values into this data class, and
 * submit() forwards action, page, objectType and copies of the ctx, args and extras maps to
 * RelationLiteTracker.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

data class UserCardInviteBtnClickEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {
    /**
     * Private, so outside this class events come only from Builder.build() or from the public
     * primary constructor.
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

        fun putCtx(key: String, value: String) = apply {
            this.ctx = this.ctx + (key to value)
        }

        // Repeated keys keep the latest value: putExtras("k","x") then putExtras("k","y") yields
        // {k=y}.
        fun putExtras(key: String, value: String) = apply {
            this.extras = this.extras + (key to value)
        }

        fun putArgs(key: String, value: String) = apply {
            this.args = this.args + (key to value)
        }

        fun build() = UserCardInviteBtnClickEvent(this)
    }

    /**
     * Nothing is checked first, so an event built with no setters submits empty strings and empty
     * maps.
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
