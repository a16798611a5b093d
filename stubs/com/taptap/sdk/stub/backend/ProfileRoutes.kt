package com.taptap.sdk.stub.backend

import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import java.util.concurrent.ConcurrentHashMap

/**
 * The backend's profile requests: POST /profile/card {"open_id", "union_id"} answers the card of
 * the user with that open id (or, if it is empty, that union id) as the caller sees it.
 */
internal object ProfileRoutes {
    /** Minutes each user has played the game, by open id. */
    val playMinutes = ConcurrentHashMap<String, Long>()

    /** How many achievements the game has. */
    @Volatile
    var achievementCount = 0

    /** The achievements each user unlocked, by open id. */
    val unlocked = ConcurrentHashMap<String, MutableSet<String>>()

    /** Leaderboard name to (open id to score); a higher score ranks first. */
    val scores = ConcurrentHashMap<String, MutableMap<String, Long>>()

    fun unlock(openId: String, achievement: String) {
        unlocked.getOrPut(openId) { ConcurrentHashMap.newKeySet() }.add(achievement)
    }

    fun score(leaderboard: String, openId: String, score: Long) {
        scores.getOrPut(leaderboard) { ConcurrentHashMap() }[openId] = score
    }

    fun install(backend: StoreBackend) {
        backend.route("/profile/card") { call ->
            val body = call.body.jsonObject
            val openId = body["open_id"]?.jsonPrimitive?.content.orEmpty()
            val unionId = body["union_id"]?.jsonPrimitive?.content.orEmpty()
            val user = if (openId.isNotEmpty()) {
                backend.user(openId)
            } else {
                backend.users.values.firstOrNull { unionId.isNotEmpty() && it.unionId == unionId }
                    ?: throw BackendFailure(404, "Unknown user: $unionId")
            }
            buildJsonObject {
                put("open_id", user.openId)
                put("union_id", user.unionId)
                put("name", user.name)
                put("avatar", user.avatar)
                put("play_time_minutes", playMinutes[user.openId] ?: 0L)
                put("achievements_unlocked", unlocked[user.openId]?.size ?: 0)
                put("achievements_total", achievementCount)
                putJsonArray("leaderboards") {
                    scores.toSortedMap().forEach { (name, board) ->
                        val score = board[user.openId] ?: return@forEach
                        addJsonObject {
                            put("name", name)
                            put("rank", 1 + board.values.count { it > score })
                        }
                    }
                }
                put("following", call.openId != null && backend.isFollowing(call.openId, user.openId))
            }
        }
    }

    fun reset() {
        playMinutes.clear()
        achievementCount = 0
        unlocked.clear()
        scores.clear()
    }
}
