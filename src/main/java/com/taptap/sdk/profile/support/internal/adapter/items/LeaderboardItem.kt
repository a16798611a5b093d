/*
 * Fills one leaderboard row of the user profile list: bind writes the leaderboard name and rank
 * into two text views, colouring the rank with the given rankColor and the name with a fixed
 * common grey. viewType pairs the item with a LeaderboardViewHolder.
 */
package com.taptap.sdk.profile.support.internal.adapter.items

import android.widget.TextView
import com.taptap.sdk.kit.internal.extensions.getColorRes
import com.taptap.sdk.profile.support.R
import com.taptap.sdk.profile.support.internal.adapter.CustomViewHolder
import com.taptap.sdk.profile.support.internal.adapter.LeaderboardViewHolder
import com.taptap.sdk.profile.support.internal.ui.UserProfileFragment

internal data class LeaderboardItem(
    private val leaderboardName: String,
    private val rank: String,
    private val rankColor: Int,
    private val fragment: UserProfileFragment
) : UserProfileItem {
    override fun bind(holder: CustomViewHolder) {
        // Any other holder type is left untouched, so a mismatched pairing does nothing.
        if (holder !is LeaderboardViewHolder) {
            return
        }
        val leaderboardNameView = holder.itemView.findViewById<TextView>(
            R.id.item_user_profile_leaderboard_rank_name
        )
        val rankView = holder.itemView.findViewById<TextView>(
            R.id.item_user_profile_leaderboard_rank_value
        )
        // Safe calls skip any view missing from the row layout.
        leaderboardNameView?.text = leaderboardName
        rankView?.text = rank
        rankView?.setTextColor(rankColor)
        leaderboardNameView?.setTextColor(getColorRes(com.taptap.sdk.common.R.color.tap_sdk_common_gray_07))
    }

    /**
     * The same for every leaderboard row; bind only acts on a LeaderboardViewHolder.
     */
    override val viewType: Int
        get() = CustomViewHolder.TYPE_LEADERBOARD
}
