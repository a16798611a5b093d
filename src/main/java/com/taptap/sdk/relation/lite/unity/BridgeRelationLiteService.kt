/*
 * Declares the relation-lite calls that the game engine bridge can invoke. The strings in the
 * annotations are the method and parameter keys the engine side sends, so changing one breaks
 * those callers even if the Kotlin name stays the same. Results go back through the
 * EngineBridgeCallback arguments, and methods without one return nothing to the engine.
 */
package com.taptap.sdk.relation.lite.unity

import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.kit.internal.enginebridge.IEngineBridgeService
import com.taptap.sdk.kit.internal.enginebridge.annotation.EngineBridgeMethod
import com.taptap.sdk.kit.internal.enginebridge.annotation.EngineBridgeParams
import com.taptap.sdk.kit.internal.enginebridge.annotation.EngineBridgeService

@EngineBridgeService("BridgeRelationLiteService")
internal interface BridgeRelationLiteService : IEngineBridgeService {
    /**
     * General callbacks and invite callbacks are registered separately. Neither unregister method
     * takes an argument, so neither can pick out one callback.
     */
    @EngineBridgeMethod("registerRelationLiteCallback")
    fun registerRelationLiteCallback(
        callback: EngineBridgeCallback?
    )

    @EngineBridgeMethod("unregisterRelationLiteCallback")
    fun unregisterRelationLiteCallback()

    @EngineBridgeMethod("registerRelationLiteInviteCallback")
    fun registerRelationLiteInviteCallback(
        callback: EngineBridgeCallback?
    )

    @EngineBridgeMethod("unregisterRelationLiteInviteCallback")
    fun unregisterRelationLiteInviteCallback()

    /**
     * Apart from the friend identifier key, this takes the same keys as the UnionId variant, with
     * the action passed as a raw Int.
     */
    @EngineBridgeMethod("syncRelationshipWithOpenId")
    fun syncRelationshipWithOpenId(
        @EngineBridgeParams("syncRelationAction") syncRelationAction: Int,
        @EngineBridgeParams("nickname") nickname: String?,
        @EngineBridgeParams("friendNickname") friendNickname: String?,
        @EngineBridgeParams("friendOpenId") friendOpenId: String?,
        callback: EngineBridgeCallback?
    )

    /**
     * The Kotlin parameter is named action, but the bridge key is still syncRelationAction.
     */
    @EngineBridgeMethod("syncRelationshipWithUnionId")
    fun syncRelationshipWithUnionId(
        @EngineBridgeParams("syncRelationAction") action: Int,
        @EngineBridgeParams("nickname") nickname: String?,
        @EngineBridgeParams("friendNickname") friendNickname: String?,
        @EngineBridgeParams("friendUnionId") friendUnionId: String?,
        callback: EngineBridgeCallback?
    )

    /**
     * Neither invite method takes a callback, so the engine gets no outcome through this
     * interface.
     */
    @EngineBridgeMethod("inviteTeam")
    fun inviteTeam(
        @EngineBridgeParams("relationLiteTeamId") teamId: String?
    )

    @EngineBridgeMethod("inviteGameByRelationLite")
    fun inviteGameByRelationLite()

    /**
     * Each list reads its page token under its own key (friend, following or fans), so the engine
     * must send the matching key name.
     */
    @EngineBridgeMethod("getFriendsList")
    fun getFriendsList(
        @EngineBridgeParams("friendListNextPageToken") nextPageToken: String?,
        callback: EngineBridgeCallback?
    )

    @EngineBridgeMethod("getFollowingList")
    fun getFollowingList(
        @EngineBridgeParams("followingListNextPageToken") nextPageToken: String?,
        callback: EngineBridgeCallback?
    )

    @EngineBridgeMethod("getFansList")
    fun getFansList(@EngineBridgeParams("fansListNextPageToken") nextPageToken: String?,
        callback: EngineBridgeCallback?
    )

    /**
     * Both openId and unionId keys are accepted, and no callback is taken.
     */
    @EngineBridgeMethod("showTapUserProfile")
    fun showTapUserProfile(
        @EngineBridgeParams("relationLiteOpenId") openId: String?,
        @EngineBridgeParams("unionId") unionId: String?
    )
}
