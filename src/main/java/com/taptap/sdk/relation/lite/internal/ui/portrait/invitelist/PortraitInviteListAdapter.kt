/*
 * Backs the portrait friend list with selection. setData and setSearchResult replace the rows and
 * record the keyword, and addData appends a page. Each bind shows the avatar, a name picked by the
 * keyword, an activity status and a check mark taken from selectedFriendList. Taps toggle
 * selection up to nine friends and report each change with whether it came from search;
 * unselectFriend clears a choice made elsewhere.
 */
package com.taptap.sdk.relation.lite.internal.ui.portrait.invitelist

import android.view.LayoutInflater
import android.view.ViewGroup
import com.squareup.picasso.Picasso
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.lite.R
import com.taptap.sdk.relation.lite.internal.extensions.getName
import com.taptap.sdk.relation.lite.internal.model.FriendsListItem
import com.taptap.sdk.relation.lite.internal.ui.widgets.CircleTransform

internal class PortraitInviteListAdapter : RecyclerView.Adapter<PortraitInviteVH>() {
    private val inviteFriendList = arrayListOf<FriendsListItem>()

    /**
     * Matched by equals, not position, so choices survive row replacement such as leaving a
     * search.
     */
    private val selectedFriendList = arrayListOf<FriendsListItem>()

    private var selectedListener: OnSelectedListener? = null

    private var searchKeyword: String = ""

    fun setData(list: List<FriendsListItem>) {
        // An empty keyword makes rows fall back to getName and later taps report fromSearch false.
        searchKeyword = ""
        inviteFriendList.clear()
        inviteFriendList.addAll(list)
        notifyDataSetChanged()
    }

    fun setSearchResult(list: List<FriendsListItem>, keyword: String) {
        searchKeyword = keyword
        inviteFriendList.clear()
        inviteFriendList.addAll(list)
        notifyDataSetChanged()
    }

    fun unselectFriend(friend: FriendsListItem) {
        selectedFriendList.remove(friend)
        notifyDataSetChanged()
    }

    fun addData(list: List<FriendsListItem>) {
        inviteFriendList.addAll(list)
        // itemCount already includes the new rows: with 20 old and 5 new it is 25, so the inserted
        // range is 20 to 24.
        notifyItemRangeInserted(itemCount - list.size, list.size)
    }

    /**
     * Returns the live backing list typed read-only, so later toggles show up in it.
     */
    fun getSelectedList(): List<FriendsListItem> = selectedFriendList

    fun setOnSelectedChangeListener(listener: OnSelectedListener) {
        this.selectedListener = listener
    }

    override fun getItemCount(): Int = inviteFriendList.size

    override fun onBindViewHolder(holder: PortraitInviteVH, position: Int) {
        val item = inviteFriendList[position]
        Picasso.with(holder.itemView.context)
                .load(item.user.avatar)
                .transform(CircleTransform())
                .into(holder.avatar)
        // With keyword "ann", alias "Annie" wins even if the name also matches; matching neither
        // field shows getName.
        holder.name.text = if (
            searchKeyword.length > 0 && item.user.alias.contains(searchKeyword, true)) {
            item.user.alias
        } else if (
                searchKeyword.length > 0 && item.user.name.contains(searchKeyword, true)) {
            item.user.name
        } else getName(item)
        // Set true or false on every bind because a recycled holder keeps the previous row's check
        // state.
        holder.inviteSelect.isSelected = selectedFriendList.contains(item)
        holder.inviteSelect.invalidate()
        // Type 1 shows the gaming icon and 2 the online icon, each with the label text; any other
        // type hides the block, so both branches re-show a container a recycled row may have
        // hidden.
        when (item.activityStatus.label.type) {
            1 -> {
                // 游戏中
                holder.gameStatusContainer.visible()
                holder.gameStatusText.text = item.activityStatus.label.text
                holder.gamingIcon.visible()
                holder.onlineIcon.gone()
            }

            2 -> {
                // 在线
                holder.gameStatusContainer.visible()
                holder.gameStatusText.text = item.activityStatus.label.text
                holder.gamingIcon.gone()
                holder.onlineIcon.visible()
            }

            else -> {
                holder.gameStatusContainer.gone()
            }
        }
        holder.itemView.setDebounceClickListener {
            // With nine chosen, only deselecting works; a tenth pick shows a toast and changes
            // nothing.
            if (selectedFriendList.size >= 9 && !holder.inviteSelect.isSelected) {
                showToast("最多选择9位好友")
            } else {
                holder.inviteSelect.isSelected = !holder.inviteSelect.isSelected
                holder.inviteSelect.invalidate()
                if (holder.inviteSelect.isSelected) {
                    selectedFriendList.add(item)
                    // isEmpty keeps its default false, since a pick always leaves at least one
                    // choice.
                    selectedListener?.onSelected(item, fromSearch = searchKeyword.isNotEmpty())
                } else {
                    selectedFriendList.remove(item)
                    selectedListener?.onUnselected(item, selectedFriendList.isEmpty(), fromSearch = searchKeyword.isNotEmpty())
                }
            }
        }
    }

    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): PortraitInviteVH {
        val view = LayoutInflater.from(container.context).inflate(R.layout.relation_lite_item_portrait_invite_list, container, false)
        return PortraitInviteVH(
                view = view
        )
    }
}
