package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A user in the friends, following or fans list handed to the game. */
@Serializable
data class RelationLiteUserItem(
    @SerialName("open_id") val openId: String = "",
    @SerialName("union_id") val unionId: String = "",
    val name: String = "",
    val avatar: String = "",
)

/** One page of a friends, following or fans list; an empty token means the last page. */
@Serializable
internal data class RelationLiteUserPage(
    val list: List<RelationLiteUserItem> = emptyList(),
    @SerialName("next_page_token") val nextPageToken: String = "",
)
