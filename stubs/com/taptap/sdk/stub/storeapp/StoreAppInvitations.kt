/*
 * Stand-in for the store client app's hand-over of received invitations (the app is a host outside
 * the tree): hands each invitation that the backend stand-in holds for the signed-in player to the
 * relation-lite invite callbacks, with the sender's open id and union id.
 */
package com.taptap.sdk.stub.storeapp

import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.relation.lite.internal.TapRelationLiteInternal
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.stub.backend.RelationRoutes
import com.taptap.sdk.stub.backend.StoreBackend

object StoreAppInvitations {
    @JvmStatic
    fun handOver() {
        val me = ServiceManager.getService(LoginService::class.java)?.currentTapAccount?.openId ?: return
        RelationRoutes.invites.filter { it.to == me }.forEach { invite ->
            val from = StoreBackend.user(invite.from)
            if (invite.type == "team_invite") {
                TapRelationLiteInternal.notifyTeamInviteReceived(from.openId, from.unionId, invite.teamId)
            } else {
                TapRelationLiteInternal.notifyGameInviteReceived(from.openId, from.unionId)
            }
        }
    }
}
