/*
 * Friend pages flow from RelationLiteDataStore into two collectors: the first page resets the list
 * and later pages are appended, while search filters the store's whole loaded list in memory.
 * Picking a friend adds it to the strip chosen for the orientation, and removing it from the strip
 * clears the list's selection; the list's selection alone decides whether send is enabled. Sending
 * posts the chosen open ids through RelationLiteRepository, reports tracking events and the result
 * code, then closes the picker on success or re-enables the button on failure. Observers must be
 * registered before the first fetch.
 */
package com.taptap.sdk.relation.lite.internal.ui.portrait.invitelist

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.relation.lite.R
import com.taptap.sdk.relation.lite.internal.RelationLiteRepository
import com.taptap.sdk.relation.lite.internal.TapRelationLiteInternal
import com.taptap.sdk.relation.lite.internal.TapTapRelationLiteCallback
import com.taptap.sdk.relation.lite.internal.base.BaseMessengerDialogFragment
import com.taptap.sdk.relation.lite.internal.const_.MessageObjectType
import com.taptap.sdk.relation.lite.internal.const_.TrackPage
import com.taptap.sdk.relation.lite.internal.datastore.RelationLiteDataStore
import com.taptap.sdk.relation.lite.internal.model.FriendsListItem
import com.taptap.sdk.relation.lite.internal.track.InviteMessageSendFailEvent
import com.taptap.sdk.relation.lite.internal.track.InviteMessageSendSuccessEvent
import com.taptap.sdk.relation.lite.internal.track.InvitePlaySendBtnClickEvent
import com.taptap.sdk.relation.lite.internal.track.InvitePlaySendBtnSendFailEvent
import com.taptap.sdk.relation.lite.internal.track.InvitePlaySendBtnSendSuccessEvent
import com.taptap.sdk.relation.lite.internal.track.SearchInputClickEvent
import com.taptap.sdk.relation.lite.internal.track.SearchInputEndEvent
import com.taptap.sdk.relation.lite.internal.ui.landscape.invitelist.LandscapeSendFriendAdapter
import com.taptap.sdk.relation.lite.internal.ui.widgets.EmptyTipsView
import com.taptap.sdk.relation.lite.internal.ui.widgets.RefreshLoadRecyclerView
import com.taptap.sdk.relation.lite.internal.ui.widgets.SearchActionCallback
import com.taptap.sdk.relation.lite.internal.ui.widgets.SearchWidget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.taptap.sdk.relation.lite.internal.ui.landscape.invitelist.OnSelectedListener as LandscapeSelectedListener

/**
 * The invite picker: friends with search, the strip of chosen friends and the send button. It is
 * embedded in PortraitMessengerActivity in portrait and shown as a dialog in landscape, where the
 * strip is a LandscapeSendFriendAdapter.
 */
internal class PortraitInviteListFragment : BaseMessengerDialogFragment() {
    private val inviteAdapter = PortraitInviteListAdapter()
    private val portraitSendAdapter = PortraitSendFriendAdapter()
    private val landscapeSendAdapter = LandscapeSendFriendAdapter()
    /**
     * Read once at first use and kept for this instance; it picks the strip adapter, the tracking
     * page and the add or remove target in showChosen.
     */
    private val landscape by lazy { isLandscape() }
    private lateinit var friendList: RefreshLoadRecyclerView
    private lateinit var emptyTips: EmptyTipsView
    private lateinit var sendButton: TextView
    /**
     * The last search text; the first-page collector reapplies it, so a refresh keeps the current
     * filter.
     */
    private var keyword = ""
    /**
     * Token for the next page; empty means no pages remain, so load-more ends without a request.
     */
    private var nextPageToken = ""

    /** Empty for an invitation to the game. */
    private val teamId: String
        get() = arguments?.getString(KEY_TEAM_ID).orEmpty()

    override fun getLayoutRes() = R.layout.relation_lite_fragment_invite_list

    override fun getTrackPage() =
        if (landscape) TrackPage.PAGE_LANDSCAPE_INVITE_LIST else TrackPage.PAGE_PORTRAIT_INVITE_LIST

    /**
     * Integer maths with the multiply done first: a 2400 px wide screen gives 2400 * 3 / 5 = 1440
     * px.
     */
    override fun overrideDialogWidth() = resources.displayMetrics.widthPixels * 3 / 5

    /**
     * For a 1080 px tall screen, 1080 * 9 / 10 = 972 px.
     */
    override fun overrideDialogHeight() = resources.displayMetrics.heightPixels * 9 / 10

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        friendList = view.findViewById(R.id.invite_list_friends)
        emptyTips = view.findViewById(R.id.invite_list_empty_tips)
        sendButton = view.findViewById(R.id.invite_list_send)
        friendList.layoutManager = LinearLayoutManager(view.context)
        friendList.adapter = inviteAdapter
        friendList.setActionEnable(loadMoreEnable = true, refreshEnable = true)
        // The page this requests arrives through the append collector in registerObservers, which
        // also ends the loading state.
        friendList.onLoadMore = {
            if (nextPageToken.isEmpty()) friendList.finishLoadMore(false)
            else RelationLiteDataStore.fetchFriendsList(nextPageToken)
        }
        // Reloads from the first page; the refresh ends in the first-page collector.
        friendList.onRefresh = { RelationLiteDataStore.fetchFriendsList("", true) }

        val strip: RecyclerView = view.findViewById(R.id.invite_list_selected)
        strip.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        // Only the adapter that matches the orientation is attached, and showChosen writes to that
        // same adapter.
        strip.adapter = if (landscape) landscapeSendAdapter else portraitSendAdapter
        // isEmpty and fromSearch are ignored; every change is simply mirrored into the strip.
        inviteAdapter.setOnSelectedChangeListener(object : OnSelectedListener {
            override fun onSelected(friend: FriendsListItem, isEmpty: Boolean, fromSearch: Boolean) =
                showChosen(friend, true)

            override fun onUnselected(friend: FriendsListItem, isEmpty: Boolean, fromSearch: Boolean) =
                showChosen(friend, false)
        })
        // Removing a friend from either strip goes back through the list, whose selection the send
        // button follows.
        portraitSendAdapter.setSelectedListener(object : OnSelectedListener {
            override fun onUnselected(friend: FriendsListItem, isEmpty: Boolean, fromSearch: Boolean) =
                unchoose(friend)
        })
        landscapeSendAdapter.setSelectedListener(object : LandscapeSelectedListener {
            override fun onUnselected(friend: FriendsListItem, isEmpty: Boolean, fromSearch: Boolean) =
                unchoose(friend)
        })

        val searchWidget = view.findViewById<SearchWidget>(R.id.invite_list_search)
        searchWidget.setEnableCancel(true)
        searchWidget.setActionCallback(object : SearchActionCallback {
            override fun onStartSearching() =
                SearchInputClickEvent.Builder().action("click").page(getTrackPage()).objectType("search_input").build().submit()

            override fun onCancelSearch(edit: EditText) =
                SearchInputEndEvent.Builder().action("end").page(getTrackPage()).objectType("search_input").build().submit()

            override fun onKeywordChange(keyword: String) = search(keyword)
        })
        // Debounced so that a quick double tap cannot start two sends before the button is
        // disabled.
        sendButton.setDebounceClickListener { send() }

        registerObservers()
        // Fetched only after registerObservers, so a collector is already waiting for the page
        // this request emits.
        RelationLiteDataStore.fetchFriendsList("", true)
    }

    override fun onResume() {
        super.onResume()
        emptyTips.onResume()
    }

    override fun registerObservers() {
        // Subscribed at once on the main thread, so no page emitted after this call is missed.
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            // The emitted page supplies only the token; search rereads the rows from the store's
            // list.
            RelationLiteDataStore.getInitFriendsList().collect {
                nextPageToken = it.nextPageToken
                friendList.finishRefresh()
                // Load-more stays available only while a token remains.
                friendList.finishLoadMore(nextPageToken.isNotEmpty())
                search(keyword)
            }
        }
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            RelationLiteDataStore.getAppendFriendsList().collect {
                nextPageToken = it.nextPageToken
                friendList.finishLoadMore(nextPageToken.isNotEmpty())
                inviteAdapter.addData(it.list)
            }
        }
    }

    /** Shows the friends whose alias or name holds [keyword], or all of them when it is empty. */
    private fun search(keyword: String) {
        this.keyword = keyword
        // Paging and pull-to-refresh are off while a keyword is set, because the filter covers
        // only rows already loaded.
        friendList.setActionEnable(keyword.isEmpty(), keyword.isEmpty())
        val friends = RelationLiteDataStore.getFriendsList()
        if (keyword.isEmpty()) {
            inviteAdapter.setData(friends)
            // Tip type 1 is for an empty unfiltered list, type 2 for a search with no match.
            showEmptyTips(1, friends.isEmpty())
        } else {
            // Case-insensitive substring match on alias or name: the keyword "an" keeps a friend
            // named "Dan" and one aliased "ANNA".
            val result = friends.filter { it.user.alias.contains(keyword, true) || it.user.name.contains(keyword, true) }
            inviteAdapter.setSearchResult(result, keyword)
            showEmptyTips(2, result.isEmpty())
        }
    }

    private fun showEmptyTips(type: Int, show: Boolean) {
        // Returns early when hiding, so the tip type is set only when a tip will show.
        if (!show) return emptyTips.hide()
        emptyTips.setTipsType(type)
        emptyTips.show()
    }

    private fun showChosen(friend: FriendsListItem, chosen: Boolean) {
        // Orientation picks the strip and chosen picks add or remove; for example, a landscape
        // unselect removes from landscapeSendAdapter.
        when {
            landscape && chosen -> landscapeSendAdapter.addData(friend)
            landscape -> landscapeSendAdapter.removeData(friend)
            chosen -> portraitSendAdapter.addData(friend)
            else -> portraitSendAdapter.removeData(friend)
        }
        // Reads the list's selection after the strip update, so the button is enabled exactly when
        // at least one friend is chosen.
        sendButton.isEnabled = inviteAdapter.getSelectedList().isNotEmpty()
    }

    private fun unchoose(friend: FriendsListItem) {
        // The button is recomputed from the list's selection, as in showChosen.
        inviteAdapter.unselectFriend(friend)
        sendButton.isEnabled = inviteAdapter.getSelectedList().isNotEmpty()
    }

    private fun send() {
        // The ids are taken before the coroutine starts, so later taps on the list do not change
        // what is sent.
        val openIds = inviteAdapter.getSelectedList().map { it.user.openId }
        // An empty teamId, which is also what a missing argument gives, sends a game invitation;
        // any other value sends a team invitation for that team.
        val type = if (teamId.isEmpty()) MessageObjectType.GAME_INVITE else MessageObjectType.TEAM_INVITE
        InvitePlaySendBtnClickEvent.Builder().action("click").page(getTrackPage()).objectType(type)
            .putExtras("friend_count", "${openIds.size}").build().submit()
        // Stays disabled until onSent re-enables it on failure, so a second send cannot overlap
        // the first.
        sendButton.isEnabled = false
        // lifecycleScope cancels the request when the fragment is destroyed, and onSent then never
        // runs.
        lifecycleScope.launch {
            val result = RelationLiteRepository.sendInvite(openIds, type, teamId)
            // Views are touched and the picker is dismissed only on the main thread.
            withContext(Dispatchers.Main) { onSent(result.exceptionOrNull(), type, openIds.size) }
        }
    }

    private fun onSent(error: Throwable?, type: String, count: Int) {
        if (error == null) {
            InvitePlaySendBtnSendSuccessEvent.Builder().action("send_success").page(getTrackPage()).objectType(type)
                .build().submit()
            InviteMessageSendSuccessEvent.Builder().action("invite_message_send").page(getTrackPage())
                .objectType(type).putExtras("friend_count", "$count").build().submit()
            TapRelationLiteInternal.notifyRelationLiteResult(TapTapRelationLiteCallback.CODE_INVITE_SENT)
            // As a dialog it dismisses itself; embedded in an activity it finishes the host
            // instead.
            if (showsDialog) dismiss() else activity?.finish()
        } else {
            InvitePlaySendBtnSendFailEvent.Builder().action("send_fail").page(getTrackPage()).objectType(type)
                .putArgs("error_msg", error.message.orEmpty()).build().submit()
            InviteMessageSendFailEvent.Builder().action("invite_message_send").page(getTrackPage())
                .objectType(type).putArgs("error_msg", error.message.orEmpty()).build().submit()
            TapRelationLiteInternal.notifyRelationLiteResult(TapTapRelationLiteCallback.CODE_INVITE_FAILED)
            // Shows the server's message when there is one, else the generic failure text; the
            // selection is kept, so the player can send again.
            showToast(error.message ?: getString(R.string.relation_lite_invite_failed))
            sendButton.isEnabled = true
        }
    }

    companion object {
        private const val KEY_TEAM_ID = "KEY_TEAM_ID"

        /**
         * The team id travels in the arguments, which the fragment keeps across re-creation, so
         * teamId reads it back every time.
         */
        fun newInstance(teamId: String) = PortraitInviteListFragment().apply {
            arguments = Bundle().apply { putString(KEY_TEAM_ID, teamId) }
        }
    }
}
