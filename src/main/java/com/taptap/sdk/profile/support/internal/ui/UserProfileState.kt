/*
 * Models the profile card as decoded from the server's JSON. Only open_id is required, and every
 * other field falls back to its default when absent.
 */
package com.taptap.sdk.profile.support.internal.ui

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The card as the server answers it; [sdkUserId] is the shown user's open id. */
@Serializable
internal data class UserProfileState(
    @SerialName("open_id") val sdkUserId: String,
    @SerialName("union_id") val unionId: String = "",
    val name: String = "",
    val avatar: String = "",
    @SerialName("play_time_minutes") val playTimeMinutes: Long = 0,
    @SerialName("achievements_unlocked") val achievementsUnlocked: Int = 0,
    @SerialName("achievements_total") val achievementsTotal: Int = 0,
    val leaderboards: List<Leaderboard> = emptyList(),
    /** Whether the signed-in player follows this user. */
    val following: Boolean = false
) {
    @Serializable
    data class Leaderboard(val name: String, val rank: Int)
}
