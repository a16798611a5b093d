/*
 * Keeps the ordered list of friends picked for sending and shows each one as a round avatar.
 * Callers add and drop friends with addData and removeData, which rebind the whole list. Tapping
 * an avatar removes that friend here and then reports it through onUnselected, so the caller can
 * clear the matching choice elsewhere.
 */
package com.taptap.sdk.relation.lite.internal.ui.landscape.invitelist

import android.view.LayoutInflater
import android.view.ViewGroup
import com.squareup.picasso.Picasso
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.relation.lite.R
import com.taptap.sdk.relation.lite.internal.model.FriendsListItem
import com.taptap.sdk.relation.lite.internal.ui.widgets.CircleTransform

internal class LandscapeSendFriendAdapter : RecyclerView.Adapter<LandscapeSendFriendVH>() {
    /**
     * Display order is the order friends were added; removal matches by equals and drops only the
     * first match.
     */
    private val sendList = arrayListOf<FriendsListItem>()

    private var unselectedListener: OnSelectedListener? = null

    fun addData(friend: FriendsListItem) {
        sendList.add(friend)
        notifyDataSetChanged()
    }

    fun removeData(friend: FriendsListItem) {
        sendList.remove(friend)
        notifyDataSetChanged()
    }


    fun setSelectedListener(listener: OnSelectedListener) {
        this.unselectedListener = listener
    }

    override fun getItemCount(): Int = sendList.size

    override fun onBindViewHolder(holder: LandscapeSendFriendVH, position: Int) {
        val item = sendList[position]
        Picasso.with(holder.itemView.context)
                .load(item.user.avatar)
                .transform(CircleTransform())
                .into(holder.avatar)
        holder.itemView.setDebounceClickListener {
            sendList.remove(item)
            // isEmpty is read after the removal, so dropping the last friend reports true.
            unselectedListener?.onUnselected(item, sendList.isEmpty(), fromSearch = false)
            // bindingAdapterPosition is read at click time, so it gives the row's current place
            // even after earlier removals.
            notifyItemRemoved(holder.bindingAdapterPosition)
        }
    }

    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): LandscapeSendFriendVH {
        val root = LayoutInflater.from(container.context).inflate(R.layout.relation_lite_item_landscape_send_list, container, false)
        return LandscapeSendFriendVH(
                view = root
        )
    }
}
