/*
 * Callback for a friend being chosen or dropped, flagging whether no choices remain and whether a
 * search result caused it; both bodies default to nothing.
 */
package com.taptap.sdk.relation.lite.internal.ui.landscape.invitelist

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
