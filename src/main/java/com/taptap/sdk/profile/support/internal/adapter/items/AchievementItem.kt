/*
 * A profile row that shows unlocked against total achievements through a format string taking both
 * numbers.
 */
package com.taptap.sdk.profile.support.internal.adapter.items

import android.widget.TextView
import com.taptap.sdk.profile.support.R
import com.taptap.sdk.profile.support.internal.adapter.AchievementViewHolder
import com.taptap.sdk.profile.support.internal.adapter.CustomViewHolder

internal data class AchievementItem(
    private val unlocked: Int,
    private val total: Int
) : UserProfileItem {
    override fun bind(holder: CustomViewHolder) {
        // A holder of another type is left untouched, so a mismatched viewType binds nothing.
        if (holder !is AchievementViewHolder) {
            return
        }
        val view = holder.itemView.findViewById<TextView>(R.id.profile_achievement)
        view.text = view.context.getString(R.string.support_profile_achievement, unlocked, total)
    }

    override val viewType: Int
        get() = CustomViewHolder.TYPE_ACHIEVEMENT
}
