/*
 * Describes a successful invite send as a tracking event. Builder collects action, page,
 * objectType and the ctx, extras and args maps; build turns them into this immutable data class;
 * submit forwards copies to RelationLiteTracker each time it is called.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

/** 发送邀请成功 */
internal data class InvitePlaySendBtnSendSuccessEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {
    /**
     * Snapshot of the builder at build time; the builder stays usable for further events.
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
        // Arguments go in tracker order, not field order: objectType precedes ctx, and args
        // precede extras, each map copied first.
        RelationLiteTracker.track(action, page, objectType, ctx.toMutableMap(), args.toMutableMap(), extras.toMutableMap())
    }

    class Builder {
        internal var action: String = ""
            private set
        internal var page: String = ""
            private set
        internal var objectType: String = ""
            private set
        internal var ctx: Map<String, String> = mapOf()
            private set
        internal var extras: Map<String, String> = mapOf()
            private set
        internal var args: Map<String, String> = mapOf()
            private set

        fun action(action: String): Builder {
            this.action = action
            return this
        }
        fun page(page: String): Builder {
            this.page = page
            return this
        }
        fun objectType(value: String) = apply { this.objectType = value }
        fun putCtx(key: String, value: String) = apply { this.ctx = this.ctx + (key to value) }
        fun putExtras(key: String, value: String) = apply { this.extras = this.extras + (key to value) }
        /**
         * putExtras("k","x").putExtras("k","y") ends with extras {k=y}.
         */
        fun putArgs(key: String, value: String) = apply { this.args = this.args + (key to value) }

        fun build() = InvitePlaySendBtnSendSuccessEvent(this)
    }
}
