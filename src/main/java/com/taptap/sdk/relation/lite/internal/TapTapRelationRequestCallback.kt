/*
 * Each list result delivers one page plus the token for the next, sync results echo the openId and
 * unionId they concern, and every method defaults to an empty body, so any result a subclass does
 * not override is dropped.
 */
package com.taptap.sdk.relation.lite.internal

import com.taptap.sdk.relation.lite.internal.model.RelationLiteUserItem

/** Results of the relation requests; override the ones the request gives. */
open class TapTapRelationRequestCallback {
    open fun onFansListResult(fansList: List<RelationLiteUserItem>, nextPageToken: String) {}

    open fun onFollowingListResult(followingList: List<RelationLiteUserItem>, nextPageToken: String) {}

    open fun onFriendsListResult(friendsList: List<RelationLiteUserItem>, nextPageToken: String) {}

    open fun onRequestError(errorCode: Int, errorMessage: String?) {}

    open fun onSyncRelationshipFail(errorMessage: String?, openId: String, unionId: String) {}

    open fun onSyncRelationshipSuccess(openId: String, unionId: String) {}
}
