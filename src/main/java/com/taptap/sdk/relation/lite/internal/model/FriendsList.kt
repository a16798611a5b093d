/*
 * Shapes of the invite picker's friend data, decoded with kotlinx.serialization: a page of items,
 * each pairing a user with an activity label, and the result of a follow change. Defaults let
 * absent fields decode as empty values, but user, open_id and is_following have none, so decoding
 * fails when one of them is missing.
 */
package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One page of the invite picker's friends; an empty token means the last page. */
@Serializable
internal data class FriendsList(
    val list: List<FriendsListItem> = emptyList(),
    @SerialName("next_page_token") val nextPageToken: String = "",
)

/**
 * A missing activity_status decodes to label type 0, which shows no status.
 */
@Serializable
internal data class FriendsListItem(
    val user: FriendsUser,
    @SerialName("activity_status") val activityStatus: FriendsActivityStatus = FriendsActivityStatus(),
)

/** alias is the name the player gave the friend, empty when none. */
@Serializable
internal data class FriendsUser(
    @SerialName("open_id") val openId: String,
    @SerialName("union_id") val unionId: String = "",
    val name: String = "",
    val alias: String = "",
    val avatar: String? = null,
)

@Serializable
internal data class FriendsActivityStatus(val label: FriendsStatusLabel = FriendsStatusLabel())

/** type 1: playing, 2: online, otherwise no status is shown. */
@Serializable
internal data class FriendsStatusLabel(val type: Int = 0, val text: String = "")

/** The result of following or unfollowing a user. */
@Serializable
internal data class FriendsFollowItem(
    @SerialName("open_id") val openId: String,
    @SerialName("is_following") val isFollowing: Boolean,
    @SerialName("is_friend") val isFriend: Boolean = false,
)
