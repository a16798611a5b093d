/*
 * Callback for invitations received; TapRelationLiteInternal's notify methods call every
 * registered instance.
 */
package com.taptap.sdk.relation.lite.internal

/** Receives the invitations that other players send to this player. */
interface TapTapRelationLiteInviteCallback {
    fun onGameInviteReceived(openId: String, unionId: String)

    fun onTeamInviteReceived(openId: String, unionId: String, teamId: String)
}
