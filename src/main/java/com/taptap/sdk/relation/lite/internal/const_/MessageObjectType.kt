/*
 * String values for the kinds of object a message can carry or point to, such as users, apps,
 * emoji, invites, images and shared posts.
 */
package com.taptap.sdk.relation.lite.internal.const_

object MessageObjectType {
    const val USER = "user"
    const val APP = "app"
    const val EMOJI = "emoji"
    const val GAME_INVITE = "game_invite"
    const val FORUM = "group" // 论坛
    const val MOMENT = "topic"
    const val REVIEW = "review" // 评测
    const val SHARING = "sharing"
    const val IMAGE = "image"
    const val TEAM_INVITE = "team_invite"
}
