/*
 * Builds the relation request bodies and posts them through TapHttpClient. List calls send only a
 * page token and decode the reply with decoder, while sync and invite return the raw data object.
 * getFriendsListInternal runs in this object's own IO scope and reports through a callback; the
 * suspend functions leave threading to their callers.
 */
package com.taptap.sdk.relation.lite.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.TapHttpClient
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.lite.internal.model.FriendsList
import com.taptap.sdk.relation.lite.internal.model.RelationLiteUserPage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/** The relation requests to the store backend, as the signed-in player. */
internal object RelationLiteRepository {
    /**
     * SupervisorJob keeps one failed request from cancelling the others in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** The invite picker's friends; an empty [pageToken] asks for the first page. */
    fun getFriendsListInternal(pageToken: String, callback: TapTapCallback<FriendsList>) {
        scope.launch {
            // The callback is invoked on the IO thread that ran the request.
            TapHttpClient.post("/relation/invite_friends", pageBody(pageToken), decoder<FriendsList>())
                .onSuccess { callback.onSuccess(it) }
                .onFailure { callback.onFail(it.toTapException()) }
        }
    }

    /** A page of the list at [path]: /relation/friends, /relation/following or /relation/fans. */
    suspend fun getUserList(path: String, pageToken: String): Result<RelationLiteUserPage> =
        TapHttpClient.post(path, pageBody(pageToken), decoder<RelationLiteUserPage>())

    /** Tells the store of a relationship change made in the game, keyed by one of the friend's ids. */
    suspend fun syncRelationship(
        action: Int,
        nickname: String,
        friendNickname: String,
        friendOpenId: String,
        friendUnionId: String,
    ): Result<JsonObject> = TapHttpClient.post("/relation/sync", buildJsonObject {
        put("action", action)
        put("nickname", nickname)
        put("friend_nickname", friendNickname)
        put("friend_open_id", friendOpenId)
        put("friend_union_id", friendUnionId)
    }, { it })

    /** Sends a game or team invitation ([type] is a MessageObjectType) to each of [openIds]. */
    suspend fun sendInvite(openIds: List<String>, type: String, teamId: String): Result<JsonObject> =
        TapHttpClient.post("/relation/invite", buildJsonObject {
            // One array entry per id, in order: duplicates are sent twice, and an empty list sends
            // an empty array.
            putJsonArray("open_ids") { openIds.forEach { add(it) } }
            put("type", type)
            put("team_id", teamId)
        }, { it })

    private fun pageBody(pageToken: String) = buildJsonObject { put("page_token", pageToken) }

    /**
     * A null data object, or one that does not decode to T, gives null rather than an exception.
     */
    private inline fun <reified T> decoder(): (JsonObject?) -> T? = { data ->
        data?.let { runCatching { TapJson.json.decodeFromJsonElement<T>(it) }.getOrNull() }
    }

    /**
     * A TapTapException passes through unchanged and anything else is wrapped, using toString when
     * the message is null; an IOException with no message yields "java.io.IOException".
     */
    fun Throwable.toTapException() = this as? TapTapException ?: TapTapException(message ?: toString())
}
