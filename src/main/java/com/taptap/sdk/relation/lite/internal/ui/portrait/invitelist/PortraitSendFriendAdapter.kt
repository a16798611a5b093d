/*
 * Shows the friends picked for sending as a list of round avatars. Friends enter through addData
 * and leave through removeData or a tap on their row. A tap tells the registered listener which
 * friend was dropped and whether the list is now empty. Every change redraws the whole list.
 */
package com.taptap.sdk.relation.lite.internal.ui.portrait.invitelist

import android.view.LayoutInflater
import android.view.ViewGroup
import com.squareup.picasso.Picasso
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.relation.lite.R
import com.taptap.sdk.relation.lite.internal.model.FriendsListItem
import com.taptap.sdk.relation.lite.internal.ui.widgets.CircleTransform

internal class PortraitSendFriendAdapter :
    RecyclerView.Adapter<PortraitSendFriendVH>() {

    /**
     * Keeps insertion order. addData does not check for duplicates, so the same friend can appear
     * twice.
     */
    private val sendList = mutableListOf<FriendsListItem>()
    private var unselectedListener: OnSelectedListener? = null

    override fun getItemCount(): Int = sendList.size

    override fun onCreateViewHolder(
        container: ViewGroup,
        viewType: Int
    ): PortraitSendFriendVH =
        LayoutInflater.from(container.context).inflate(
            R.layout.relation_lite_item_portrait_send_list,
            container,
            false
        ).run { PortraitSendFriendVH(this) }

    override fun onBindViewHolder(holder: PortraitSendFriendVH, position: Int) {
        val friend = sendList[position]
        // The avatar is cropped to a circle by CircleTransform before it goes into the row's image
        // view.
        Picasso.with(holder.itemView.context)
            .load(friend.user.avatar)
            .transform(CircleTransform())
            .into(holder.avatar)

        holder.itemView.setDebounceClickListener {
            // The tap handler captures the friend object rather than the position, so it still
            // removes the right entry after earlier rows have shifted. The emptiness flag passed
            // next is read after this removal.
            sendList.remove(friend)
            unselectedListener?.onUnselected(friend, sendList.isEmpty())
            notifyDataSetChanged()
        }
    }

    fun setSelectedListener(listener: OnSelectedListener) {
        unselectedListener = listener
    }

    fun removeData(friend: FriendsListItem) {
        sendList.remove(friend)
        notifyDataSetChanged()
    }

    fun addData(friend: FriendsListItem) {
        sendList.add(friend)
        notifyDataSetChanged()
    }
}
