package com.taptap.sdk.stub.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The backend's relation requests, over StoreBackend's users and follows; the caller is the
 * signed-in player. Lists are paged by a token that is the next offset, "" after the last page.
 */
internal object RelationRoutes {
    private const val PAGE_SIZE = 20

    /** Sync actions: the game added or removed the friend. */
    const val SYNC_ADD = 1
    const val SYNC_REMOVE = 2

    /** An invitation sent through /relation/invite. */
    data class Invite(val from: String, val to: String, val type: String, val teamId: String)

    val invites = CopyOnWriteArrayList<Invite>()

    fun install(backend: StoreBackend) {
        // The invite picker's friends, with the fields its rows show.
        backend.route("/relation/invite_friends") { call ->
            val me = backend.user(call.openId).openId
            page(call, backend.users.values.filter { backend.areFriends(me, it.openId) }) {
                buildJsonObject { put("user", userJson(it)) }
            }
        }
        backend.route("/relation/friends") { call ->
            val me = backend.user(call.openId).openId
            page(call, backend.users.values.filter { backend.areFriends(me, it.openId) }, ::userJson)
        }
        backend.route("/relation/following") { call ->
            val me = backend.user(call.openId).openId
            page(call, backend.users.values.filter { backend.isFollowing(me, it.openId) }, ::userJson)
        }
        backend.route("/relation/fans") { call ->
            val me = backend.user(call.openId).openId
            page(call, backend.users.values.filter { backend.isFollowing(it.openId, me) }, ::userJson)
        }
        // The game's change of a relationship, keyed by the friend's open id or else union id.
        backend.route("/relation/sync") { call ->
            val me = backend.user(call.openId).openId
            val body = call.body.jsonObject
            val openId = body.string("friend_open_id")
            val unionId = body.string("friend_union_id")
            val friend = if (openId.isNotEmpty()) backend.users[openId]
            else backend.users.values.find { unionId.isNotEmpty() && it.unionId == unionId }
            friend ?: throw BackendFailure(404, "Unknown friend: ${openId.ifEmpty { unionId }}")
            when (body["action"]?.jsonPrimitive?.intOrNull) {
                SYNC_ADD -> backend.follow(me, friend.openId)
                SYNC_REMOVE -> backend.follows[me]?.remove(friend.openId)
                else -> throw BackendFailure(400, "Unknown sync action: ${body["action"]}")
            }
            buildJsonObject {
                put("open_id", friend.openId)
                put("union_id", friend.unionId)
            }
        }
        backend.route("/relation/follow") { call ->
            val (me, target) = pair(backend, call)
            backend.follow(me, target)
            followResult(backend, me, target)
        }
        backend.route("/relation/unfollow") { call ->
            val (me, target) = pair(backend, call)
            backend.follows[me]?.remove(target)
            followResult(backend, me, target)
        }
        backend.route("/relation/invite") { call ->
            val me = backend.user(call.openId).openId
            val body = call.body.jsonObject
            val type = body.string("type")
            val teamId = body.string("team_id")
            if (type != "game_invite" && type != "team_invite") throw BackendFailure(400, "Unknown invite type: $type")
            if (type == "team_invite" && teamId.isEmpty()) throw BackendFailure(400, "A team invite needs a team_id")
            val to = body["open_ids"]?.jsonArray?.map { backend.user(it.jsonPrimitive.content).openId }.orEmpty()
            if (to.isEmpty()) throw BackendFailure(400, "No one to invite")
            to.forEach { invites.add(Invite(me, it, type, teamId)) }
            buildJsonObject { put("count", to.size) }
        }
    }

    fun reset() {
        invites.clear()
    }

    private fun userJson(user: BackendUser) = buildJsonObject {
        put("open_id", user.openId)
        put("union_id", user.unionId)
        put("name", user.name)
        if (user.avatar.isNotEmpty()) put("avatar", user.avatar)
    }

    private fun page(call: BackendCall, users: List<BackendUser>, item: (BackendUser) -> JsonObject): JsonElement {
        val token = call.body.jsonObject.string("page_token")
        val from = if (token.isEmpty()) 0 else token.toIntOrNull() ?: throw BackendFailure(400, "Bad page token: $token")
        val sorted = users.sortedBy { it.openId }
        val to = minOf(from + PAGE_SIZE, sorted.size)
        return buildJsonObject {
            put("list", JsonArray(sorted.subList(minOf(from, to), to).map(item)))
            put("next_page_token", if (to < sorted.size) "$to" else "")
        }
    }

    private fun pair(backend: StoreBackend, call: BackendCall) =
        backend.user(call.openId).openId to backend.user(call.body.jsonObject.string("open_id")).openId

    private fun followResult(backend: StoreBackend, me: String, target: String) = buildJsonObject {
        put("open_id", target)
        put("is_following", backend.isFollowing(me, target))
        put("is_friend", backend.areFriends(me, target))
    }

    private fun JsonObject.string(key: String) = (this[key] as? JsonPrimitive)?.content.orEmpty()
}
