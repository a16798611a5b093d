/*
 * Records a tap on the send-invite button as a tracking event: callers chain Builder setters, call
 * build to copy the values into this immutable event, then call submit to hand them to
 * RelationLiteTracker. Nothing is sent before submit, and submit has no guard against repeat
 * calls.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

/** 点击发送邀请 */
internal data class InvitePlaySendBtnClickEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {
    /**
     * Takes the builder's values at build time; later builder calls replace its fields rather than
     * editing them, so they never reach this event.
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
        // The tracker gets objectType third and args before extras, and each map as a fresh
        // mutable copy, so changes it makes leave this event untouched.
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
        /**
         * Adding builds a new map, and a repeated key keeps the last value:
         * putCtx("a","1").putCtx("a","2") leaves ctx as {a=2}.
         */
        fun putCtx(key: String, value: String) = apply { this.ctx = this.ctx + (key to value) }
        fun putExtras(key: String, value: String) = apply { this.extras = this.extras + (key to value) }
        fun putArgs(key: String, value: String) = apply { this.args = this.args + (key to value) }

        fun build() = InvitePlaySendBtnClickEvent(this)
    }
}
