/*
 * Keeps an in-memory friends list and shared flows that announce fetched pages and follow-related
 * events. fetchFriendsList asks RelationLiteRepository for a page, and on success launches on
 * dataStoreScope. There, an empty nextPage replaces the list and emits on the init flow, while any
 * other token appends and emits on the append flow. Failures are ignored, so no flow emits and the
 * list is left unchanged. Writes go through synchronized methods.
 */
package com.taptap.sdk.relation.lite.internal.datastore

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.relation.lite.internal.RelationLiteRepository
import com.taptap.sdk.relation.lite.internal.model.FriendsFollowItem
import com.taptap.sdk.relation.lite.internal.model.FriendsList
import com.taptap.sdk.relation.lite.internal.model.FriendsListItem
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

internal object RelationLiteDataStore {
    private val _friendsList = mutableListOf<FriendsListItem>()
    /**
     * Default shared flows keep no replay, so a page emitted while nobody collects is dropped, and
     * emit suspends until current collectors take it.
     */
    private val initFriendsList = MutableSharedFlow<FriendsList>()
    private val appendFriendsList = MutableSharedFlow<FriendsList>()

    /**
     * Returns the backing list itself, read without the lock, so callers see later changes.
     */
    fun getFriendsList(): List<FriendsListItem> {
        return _friendsList
    }

    @Synchronized
    fun setFriendsList(list: List<FriendsListItem>) {
        // The first page replaces the list, an empty one too, so no friend removed since stays.
        _friendsList.clear()
        _friendsList.addAll(list)
    }

    @Synchronized
    fun appendFriendsList(list: List<FriendsListItem>) {
        if (list.isEmpty()) {
            return
        }
        _friendsList.addAll(list)
    }

    @Synchronized
    fun clear() {
        _friendsList.clear()
    }

    fun fetchFriendsList(nextPage: String = "", forceUpdate: Boolean = false) {
        // Clearing happens before the request, so after a forced refresh the list stays empty
        // until the page arrives, or stays empty if the request fails.
        if (forceUpdate) {
            clear()
        }

        RelationLiteRepository.getFriendsListInternal(nextPage,
            object : TapTapCallback<FriendsList> {
                override fun onSuccess(result: FriendsList) {
                    dataStoreScope.launch {
                        if (nextPage.isEmpty()) {
                            // first page
                            setFriendsList(result.list)
                            initFriendsList.emit(result)
                        } else {
                            appendFriendsList(result.list)
                            appendFriendsList.emit(result)
                        }
                    }
                }

                override fun onFail(exception: TapTapException) {
                    // nothing
                }
            })
    }

    /**
     * This is the flow when first page of friendsList is fetched
     */
    fun getInitFriendsList(): MutableSharedFlow<FriendsList> {
        return initFriendsList
    }

    /**
     * This is the flow when append friendsList is fetched
     */
    fun getAppendFriendsList(): MutableSharedFlow<FriendsList> {
        return appendFriendsList
    }

    /**
     * These flows are only exposed through getters, so emitters and collectors share the same
     * instances.
     */
    private val followResult = MutableSharedFlow<FriendsFollowItem>()
    private val unfollowResult = MutableSharedFlow<FriendsFollowItem>()
    private val showUserProfileTips = MutableSharedFlow<Boolean>()

    fun getFollowResult(): MutableSharedFlow<FriendsFollowItem> {
        return followResult
    }

    fun getUnfollowResult(): MutableSharedFlow<FriendsFollowItem> {
        return unfollowResult
    }

    fun getShowUserProfileTips(): MutableSharedFlow<Boolean> {
        return showUserProfileTips
    }
}
