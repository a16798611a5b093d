/*
 * Callback for a portrait friend being chosen or dropped, flagging whether none remain chosen and
 * whether search caused it; both default to nothing.
 */
package com.taptap.sdk.relation.lite.internal.ui.portrait.invitelist

import com.taptap.sdk.relation.lite.internal.model.FriendsListItem

internal interface OnSelectedListener {
    fun onSelected(
        friend: FriendsListItem,
        isEmpty: Boolean = false,
        fromSearch: Boolean = false
    ) {
    }

    fun onUnselected(
        friend: FriendsListItem,
        isEmpty: Boolean = false,
        fromSearch: Boolean = false
    ) {
    }
}
