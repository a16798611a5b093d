/*
 * Builds an immutable tracking event through a chained builder and hands it to RelationLiteTracker
 * on submit. Every builder field starts as an empty string or empty map, each setter returns the
 * builder itself, and build() copies the current values in through the private constructor.
 * submit() passes fresh mutable copies of the maps, so the tracker can alter them without changing
 * the event.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

data class UserCardInviteBtnExposeEvent(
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

  class Builder {
    internal var ctx: Map<String, String> = mapOf()
      private set
    internal var action: String = ""
      private set
    internal var page: String = ""
      private set
    internal var objectType: String = ""
      private set
    internal var extras: Map<String, String> = mapOf()
      private set
    internal var args: Map<String, String> = mapOf()
      private set

    fun build() = UserCardInviteBtnExposeEvent(this)
    fun action(action: String) = apply { this.action = action }
    fun page(page: String) = apply { this.page = page }
    fun objectType(value: String) = apply { this.objectType = value }
    // Each put creates a new map, and a repeated key keeps the last value: putCtx("a","1") then
    // putCtx("a","2") leaves {a=2}.
    fun putCtx(key: String, value: String) = apply { this.ctx = this.ctx + (key to value) }
    fun putExtras(key: String, value: String) = apply {
      this.extras = this.extras + (key to value)
    }

    fun putArgs(key: String, value: String) = apply { this.args = this.args + (key to value) }
  }

  override fun submit() {
    // The tracker receives args before extras, which is the reverse of their order in the
    // constructor.
    RelationLiteTracker.track(
      action,
      page,
      objectType,
      ctx.toMutableMap(),
      args.toMutableMap(),
      extras.toMutableMap()
    )
  }
}
