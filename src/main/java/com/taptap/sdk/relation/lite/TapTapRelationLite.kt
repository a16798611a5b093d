/*
 * Public entry points for friends lists, invitations, relationship sync and the profile card. Each
 * method checks initialization, then hands its arguments unchanged to TapRelationLiteInternal or
 * the profile module. List and sync results and errors come back through the
 * TapTapRelationRequestCallback passed in, and they arrive on an IO thread.
 */
package com.taptap.sdk.relation.lite

import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.profile.support.TapTapProfile
import com.taptap.sdk.relation.lite.internal.TapRelationLiteInternal
import com.taptap.sdk.relation.lite.internal.TapTapRelationLiteCallback
import com.taptap.sdk.relation.lite.internal.TapTapRelationLiteInviteCallback
import com.taptap.sdk.relation.lite.internal.TapTapRelationRequestCallback

/**
 * Friends and invitations. Every call returns early, calling no callback, until the SDK has been
 * initialized; the requests run as the signed-in player.
 */
object TapTapRelationLite {

    /** 获取好友列表，nextPageToken 为空时取第一页 */
    @JvmStatic
    fun getFriendsList(nextPageToken: String, callback: TapTapRelationRequestCallback) {
        // An empty token asks for the first page; to get the next page, pass the nextPageToken
        // from the previous result.
        if (!TapSdkChecker.checkInitialize()) return
        TapRelationLiteInternal.getFriendsList(nextPageToken, callback)
    }

    /** 获取关注列表 */
    @JvmStatic
    fun getFollowingList(nextPageToken: String, callback: TapTapRelationRequestCallback) {
        if (!TapSdkChecker.checkInitialize()) return
        TapRelationLiteInternal.getFollowingList(nextPageToken, callback)
    }

    /** 获取粉丝列表 */
    @JvmStatic
    fun getFansList(nextPageToken: String, callback: TapTapRelationRequestCallback) {
        if (!TapSdkChecker.checkInitialize()) return
        TapRelationLiteInternal.getFansList(nextPageToken, callback)
    }

    /** 邀请好友一起游戏 */
    @JvmStatic
    fun inviteGame() {
        if (!TapSdkChecker.checkInitialize()) return
        // The empty team id makes the picker invite to the game rather than to a team.
        TapRelationLiteInternal.showInviteList("")
    }

    /** 邀请好友加入队伍 */
    @JvmStatic
    fun inviteTeam(teamId: String) {
        if (!TapSdkChecker.checkInitialize()) return
        // The team id reaches the picker as the KEY_TEAM_ID extra of the portrait activity, or as
        // the landscape fragment's argument.
        TapRelationLiteInternal.showInviteList(teamId)
    }

    @JvmStatic
    fun registerRelationLiteCallback(callback: TapTapRelationLiteCallback) {
        // Registering the same callback twice keeps one entry, because callbacks are held in a
        // set.
        if (!TapSdkChecker.checkInitialize()) return
        TapRelationLiteInternal.registerRelationLiteCallback(callback)
    }

    @JvmStatic
    fun unregisterRelationLiteCallback(callback: TapTapRelationLiteCallback) {
        if (!TapSdkChecker.checkInitialize()) return
        TapRelationLiteInternal.unregisterRelationLiteCallback(callback)
    }

    @JvmStatic
    fun registerRelationLiteInviteCallback(callback: TapTapRelationLiteInviteCallback) {
        // Invite callbacks hear about invitations received, not about those sent.
        if (!TapSdkChecker.checkInitialize()) return
        TapRelationLiteInternal.registerRelationLiteInviteCallback(callback)
    }

    @JvmStatic
    fun unregisterRelationLiteInviteCallback(callback: TapTapRelationLiteInviteCallback) {
        if (!TapSdkChecker.checkInitialize()) return
        TapRelationLiteInternal.unregisterRelationLiteInviteCallback(callback)
    }

    /** 展示用户信息卡片 */
    @JvmStatic
    fun showTapUserProfile(openId: String, unionId: String) {
        if (!TapSdkChecker.checkInitialize()) return
        TapTapProfile.showProfile(openId, unionId)
    }

    /** 以好友 openId 同步游戏内的关系变化 */
    @JvmStatic
    fun syncRelationshipWithOpenId(
        action: Int,
        nickname: String,
        friendNickname: String,
        friendOpenId: String,
        callback: TapTapRelationRequestCallback,
    ) {
        if (!TapSdkChecker.checkInitialize()) return
        // The first argument names the call for tracking, the unused id is sent as an empty
        // string, and both ids are echoed back to the callback.
        TapRelationLiteInternal.syncRelationship(
            "syncRelationshipWithOpenId", action, nickname, friendNickname, friendOpenId, "", callback
        )
    }

    /** 以好友 unionId 同步游戏内的关系变化 */
    @JvmStatic
    fun syncRelationshipWithUnionId(
        action: Int,
        nickname: String,
        friendNickname: String,
        friendUnionId: String,
        callback: TapTapRelationRequestCallback,
    ) {
        if (!TapSdkChecker.checkInitialize()) return
        // Mirrors the open-id variant with the ids swapped: the open id is empty and the union id
        // is given.
        TapRelationLiteInternal.syncRelationship(
            "syncRelationshipWithUnionId", action, nickname, friendNickname, "", friendUnionId, callback
        )
    }
}
