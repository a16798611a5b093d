/*
 * Fills the profile card's play-time row by splitting the stored minutes into hours and leftover
 * minutes for the formatted string.
 */
package com.taptap.sdk.profile.support.internal.adapter.items

import android.widget.TextView
import com.taptap.sdk.profile.support.R
import com.taptap.sdk.profile.support.internal.adapter.CustomViewHolder
import com.taptap.sdk.profile.support.internal.adapter.GameDurationViewHolder

internal data class GameDurationItem(private val playTimeMinutes: Long) : UserProfileItem {
    override fun bind(holder: CustomViewHolder) {
        if (holder !is GameDurationViewHolder) {
            return
        }
        val view = holder.itemView.findViewById<TextView>(R.id.profile_game_duration)
        // Integer division and remainder: 135 minutes gives 2 and 15, and any value under 60 gives
        // 0 hours.
        view.text = view.context.getString(R.string.support_profile_play_time, playTimeMinutes / 60, playTimeMinutes % 60)
    }

    override val viewType: Int
        get() = CustomViewHolder.TYPE_GAME_DURATION
}
