/*
 * Backs the public relation API. init tracks the game's resumed activity, which showInviteList
 * uses to open the picker as a dialog in landscape. The register methods fill two callback sets,
 * and the notify methods fan results and received invitations out to them. List and sync calls go
 * through request, which tracks each call under a session id and runs the repository call on the
 * IO scope.
 */
package com.taptap.sdk.relation.lite.internal

import android.app.Activity
import android.content.Intent
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleCallbacks
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.relation.lite.internal.RelationLiteRepository.toTapException
import com.taptap.sdk.relation.lite.internal.model.RelationLiteUserItem
import com.taptap.sdk.relation.lite.internal.ui.portrait.PortraitMessengerActivity
import com.taptap.sdk.relation.lite.internal.ui.portrait.invitelist.PortraitInviteListFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet

internal object TapRelationLiteInternal {
    private const val TAG = "TapRelationLite"

    /** The store app's add-friend page. */
    val goTapAddFriendUri = "tapsdk://relation/add_friend"

    /**
     * Copy-on-write sets: adding a callback twice keeps one entry, and a callback may unregister
     * itself during notification without disturbing the loop.
     */
    private val relationCallbacks = CopyOnWriteArraySet<TapTapRelationLiteCallback>()
    private val inviteCallbacks = CopyOnWriteArraySet<TapTapRelationLiteInviteCallback>()
    /**
     * Repository calls run here, so result callbacks fire on an IO thread; SupervisorJob keeps one
     * failure from cancelling other calls.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * The picker is opened on the main thread, whichever thread asked for it.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /** The game's resumed activity, over which the landscape picker opens. */
    private var currentActivity: WeakReference<Activity>? = null

    fun init() {
        TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(object : TapActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // Each resume replaces the reference, so the most recently resumed activity wins.
                currentActivity = WeakReference(activity)
            }

            override fun onActivityStopped(activity: Activity) {
                // Cleared only if the stopped activity is the current one: if A resumes and then B
                // resumes, A stopping leaves B in place.
                if (currentActivity?.get() === activity) currentActivity = null
            }
        })
    }

    fun registerRelationLiteCallback(callback: TapTapRelationLiteCallback) {
        relationCallbacks.add(callback)
    }

    fun unregisterRelationLiteCallback(callback: TapTapRelationLiteCallback) {
        relationCallbacks.remove(callback)
    }

    fun registerRelationLiteInviteCallback(callback: TapTapRelationLiteInviteCallback) {
        inviteCallbacks.add(callback)
    }

    fun unregisterRelationLiteInviteCallback(callback: TapTapRelationLiteInviteCallback) {
        inviteCallbacks.remove(callback)
    }

    /**
     * Runs on the caller's thread, and every registered callback receives the same code.
     */
    fun notifyRelationLiteResult(code: Int) = relationCallbacks.forEach { it.onRelationLiteResult(code) }

    /** Where the store app hands over an invitation to play that the player received. */
    fun notifyGameInviteReceived(openId: String, unionId: String) =
        inviteCallbacks.forEach { it.onGameInviteReceived(openId, unionId) }

    /** Where the store app hands over an invitation to a team that the player received. */
    fun notifyTeamInviteReceived(openId: String, unionId: String, teamId: String) =
        inviteCallbacks.forEach { it.onTeamInviteReceived(openId, unionId, teamId) }

    /**
     * Opens the invite picker; an empty [teamId] invites to the game. Portrait screens get
     * PortraitMessengerActivity, landscape ones a dialog over the game's activity.
     */
    fun showInviteList(teamId: String) = mainScope.launch {
        val activity = currentActivity?.get()
        // Landscape alone is not enough. With no tracked activity, for example before any resume
        // or after the activity stopped, the separate activity opens instead.
        if (isLandscape() && activity != null) {
            PortraitInviteListFragment.newInstance(teamId).show(activity.fragmentManager, "invite_list")
        } else {
            val context = TapTapKit.getContext()
            // Started from the kit's context rather than an activity, hence NEW_TASK.
            context.startActivity(
                Intent(context, PortraitMessengerActivity::class.java)
                    .putExtra("KEY_TEAM_ID", teamId)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    /**
     * The three list methods differ only in the tracking name, the path and the callback method
     * that receives the page.
     */
    fun getFriendsList(pageToken: String, callback: TapTapRelationRequestCallback) =
        getUserList("getFriendsList", "/relation/friends", pageToken, callback, callback::onFriendsListResult)

    fun getFollowingList(pageToken: String, callback: TapTapRelationRequestCallback) =
        getUserList("getFollowingList", "/relation/following", pageToken, callback, callback::onFollowingListResult)

    fun getFansList(pageToken: String, callback: TapTapRelationRequestCallback) =
        getUserList("getFansList", "/relation/fans", pageToken, callback, callback::onFansListResult)

    /**
     * Adapts a page to the callback: on success it passes the list and nextPageToken to onResult,
     * and on failure it passes the error's code and message to onRequestError.
     */
    private fun getUserList(
        funcName: String,
        path: String,
        pageToken: String,
        callback: TapTapRelationRequestCallback,
        onResult: (List<RelationLiteUserItem>, String) -> Unit,
    ) = request(funcName, { RelationLiteRepository.getUserList(path, pageToken) },
        { callback.onRequestError(it.code, it.message) }) { onResult(it.list, it.nextPageToken) }

    /** Keyed by [friendOpenId] when it is given, else by [friendUnionId]; the result echoes both. */
    fun syncRelationship(
        funcName: String,
        action: Int,
        nickname: String,
        friendNickname: String,
        friendOpenId: String,
        friendUnionId: String,
        callback: TapTapRelationRequestCallback,
    ) = request(funcName,
        { RelationLiteRepository.syncRelationship(action, nickname, friendNickname, friendOpenId, friendUnionId) },
        { callback.onSyncRelationshipFail(it.message, friendOpenId, friendUnionId) }
    ) { callback.onSyncRelationshipSuccess(friendOpenId, friendUnionId) }

    /** Runs [call] off the caller's thread and reports its start, success or failure to OpenLog. */
    private fun <T> request(
        funcName: String,
        call: suspend () -> Result<T>,
        onFail: (TapTapException) -> Unit,
        onSuccess: (T) -> Unit,
    ) {
        // One session id links the start, success and failure events of this call.
        val sessionId = generateSessionId()
        // Start is tracked on the caller's thread before the request is launched, so it always
        // comes before success or fail.
        RelationLiteTracker.trackStart(funcName, sessionId)
        ioScope.launch {
            call().onSuccess {
                RelationLiteTracker.trackSuccess(funcName, sessionId)
                // Tracking comes before the callback, so success is recorded even if onSuccess
                // throws.
                onSuccess(it)
            }.onFailure {
                // Converts any failure, such as a network exception, so onFail always receives a
                // TapTapException.
                val error = it.toTapException()
                RelationLiteTracker.trackFail(funcName, sessionId, error.code, error.message)
                onFail(error)
            }
        }
    }

    /**
     * Only logs the values; nothing else in this object reacts to the keyboard.
     */
    fun notifyKeyboardHeightChange(bottomInset: Int, keyboardHeight: Int) {
        TapLogger.logd(TAG, "keyboard height $keyboardHeight, bottom inset $bottomInset")
    }

    fun notifyKeyboardShow() {
        TapLogger.logd(TAG, "keyboard shown")
    }

    fun notifyKeyboardHidden() {
        TapLogger.logd(TAG, "keyboard hidden")
    }
}
