/*
 * Concrete profile adapter in which each item drives its own row. The item supplies its view type
 * and binds itself into the holder, while onCreateViewHolder turns that type into an
 * orientation-specific layout and the matching holder class.
 */
package com.taptap.sdk.profile.support.internal.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.profile.support.R
import com.taptap.sdk.profile.support.internal.adapter.items.UserProfileItem

class UserProfileAdapter internal constructor() : CustomAdapter<UserProfileItem, CustomViewHolder>() {
    override fun getItemViewType(position: Int): Int {
        // The value must be one of the CustomViewHolder types handled below, or holder creation
        // throws IllegalArgumentException.
        return dataList[position].viewType
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // RecyclerView created this holder for the same item's viewType, so the item receives the
        // holder class that matches its type.
        dataList[position].bind(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            CustomViewHolder.TYPE_HEADER -> {
                // Orientation is read only when a holder is created. Holders already built keep
                // the layout they were inflated with.
                val itemView = inflater.inflate(if (isLandscape()) R.layout.support_item_user_profile_header_landscape else R.layout.support_item_user_profile_header_portrait, parent, false)
                HeaderViewHolder(itemView)
            }
            CustomViewHolder.TYPE_GAME_DURATION -> {
                val itemView = inflater.inflate(if (isLandscape())  R.layout.support_item_user_profile_game_duration_landscape else R.layout.support_item_user_profile_game_duration_portrait, parent, false)
                GameDurationViewHolder(itemView)
            }
            CustomViewHolder.TYPE_ACHIEVEMENT -> {
                val itemView = inflater.inflate(if (isLandscape()) R.layout.support_item_user_profile_achievement_landscape else R.layout.support_item_user_profile_achievement_portrait, parent, false)
                AchievementViewHolder(itemView)
            }
            CustomViewHolder.TYPE_LEADERBOARD -> {
                val itemView = inflater.inflate(if (isLandscape()) R.layout.support_item_user_profile_leaderboard_landscape else R.layout.support_item_user_profile_leaderboard_portrait, parent, false)
                LeaderboardViewHolder(itemView)
            }
            CustomViewHolder.TYPE_FOLLOW_BUTTON -> {
                val itemView = inflater.inflate(if (isLandscape()) R.layout.support_item_user_profile_follow_button_landscape else R.layout.support_item_user_profile_follow_button_portrait, parent, false)
                FollowButtonViewHolder(itemView)
            }
            CustomViewHolder.TYPE_RELATION -> {
                // Relation rows use a single layout in both orientations.
                val itemView = inflater.inflate(R.layout.support_item_user_profile_relation, parent, false)
                RelationViewHolder(itemView)
            }

            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }
}
