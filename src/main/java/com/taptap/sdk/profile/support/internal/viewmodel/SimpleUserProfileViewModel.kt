/*
 * Holds one user's profile card for the fragment. Creating the view model triggers load, which
 * posts the two ids and moves uiState from Loading to Success or Error. follow and unfollow post a
 * relation change and, on success, track it and call load again. inviteGame and chatFriend leave
 * uiState alone.
 */
package com.taptap.sdk.profile.support.internal.viewmodel

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.http.TapHttpClient
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.profile.internal.ui.UiState
import com.taptap.sdk.profile.support.R
import com.taptap.sdk.profile.support.internal.ui.UserProfileDialogArguments
import com.taptap.sdk.profile.support.internal.ui.UserProfileState
import com.taptap.sdk.relation.lite.internal.track.FollowEvent
import com.taptap.sdk.relation.lite.internal.track.UnfollowEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/** Loads the card for [args] and runs its follow, unfollow, invite and chat actions. */
internal class SimpleUserProfileViewModel(private val args: UserProfileDialogArguments) : ViewModel() {
    /**
     * Starts at Loading and is never set back to it.
     */
    private val _uiState = MutableStateFlow<UiState<UserProfileState>>(UiState.Loading)
    val uiState: StateFlow<UiState<UserProfileState>> = _uiState

    init {
        load()
    }

    /** A reload keeps the shown card until the new one arrives. */
    private fun load() {
        viewModelScope.launch {
            val body = buildJsonObject {
                // Both ids are sent as given, empty strings included.
                put("open_id", args.openId)
                put("union_id", args.unionId)
            }
            // A missing data object, or one that fails to decode, becomes null here instead of
            // throwing; post decides what to return for it.
            TapHttpClient.post("/profile/card", body, { data ->
                data?.let { runCatching { TapJson.json.decodeFromJsonElement<UserProfileState>(it) }.getOrNull() }
            })
                .onSuccess { _uiState.value = UiState.Success(it) }
                .onFailure { _uiState.value = UiState.Error(it.message.orEmpty()) }
        }
    }

    fun follow(sdkUserId: String) {
        viewModelScope.launch {
            relationRequest("/relation/follow", buildJsonObject { put("open_id", sdkUserId) })
                .onSuccess {
                    FollowEvent.Builder()
                        .action("follow")
                        .page("user_card")
                        .putCtx("card_sdk_user_id", sdkUserId)
                        .objectType("follow_btn")
                        .build()
                        .submit()
                    // Reloads only after the request succeeds, so the new state can carry
                    // following and the fragment swaps the follow button for the relation row.
                    load()
                }
        }
    }

    fun unfollow(sdkUserId: String) {
        viewModelScope.launch {
            relationRequest("/relation/unfollow", buildJsonObject { put("open_id", sdkUserId) })
                .onSuccess {
                    UnfollowEvent.Builder()
                        .action("unfollow")
                        .page("user_card")
                        .putCtx("card_sdk_user_id", sdkUserId)
                        .objectType("not_follow_btn")
                        .build()
                        .submit()
                    // Reloading lets the card pick up the server's new following flag and swap the
                    // row back.
                    load()
                }
        }
    }

    fun inviteGame(sdkUserId: String) {
        // The card hides as soon as the invite is asked for, so the request runs outside its scope.
        inviteScope.launch {
            // Sends a one-element open_ids array with type game_invite and an empty team_id; a
            // failure only shows a toast.
            relationRequest("/relation/invite", buildJsonObject {
                putJsonArray("open_ids") { add(JsonPrimitive(sdkUserId)) }
                put("type", "game_invite")
                put("team_id", "")
            })
        }
    }

    /** Chat lives in the store client: opens its conversation with the user, or says it is missing. */
    fun chatFriend(sdkUserId: String) {
        // The id is URL-encoded into the query, so "a b" becomes "a%20b".
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("$CHAT_URI?user_id=${Uri.encode(sdkUserId)}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            // NEW_TASK is needed because the intent is started from the kit's context, not from an
            // activity.
            TapTapKit.getContext().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Reached when no installed app handles the chat URI.
            showToast(TapTapKit.getContext().getString(R.string.support_profile_client_missing))
        }
    }

    /** A failed request is told to the player; the card stays as it was. */
    private suspend fun relationRequest(path: String, body: JsonElement): Result<Unit> =
        TapHttpClient.post(path, body, { Unit })
            .onFailure { showToast(it.message.orEmpty()) }

    private companion object {
        const val CHAT_URI = "tapsdk://chat"
        /**
         * One scope shared by all instances and cancelled nowhere in this code; SupervisorJob
         * stops one failed invite from cancelling later ones.
         */
        val inviteScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }
}
