/*
 * Fills the card's header row with the user's name and loads the avatar URL into the row's image
 * view through Picasso.
 */
package com.taptap.sdk.profile.support.internal.adapter.items

import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.taptap.sdk.profile.support.R
import com.taptap.sdk.profile.support.internal.adapter.CustomViewHolder
import com.taptap.sdk.profile.support.internal.adapter.HeaderViewHolder

internal data class HeaderItem(
    private val name: String,
    private val avatar: String
) : UserProfileItem {
    override fun bind(holder: CustomViewHolder) {
        // A holder of any other type is left as it is, so a mismatched pairing binds nothing.
        if (holder !is HeaderViewHolder) {
            return
        }
        holder.itemView.findViewById<TextView>(R.id.profile_header_name).text = name
        // An empty avatar loads nothing, leaving the placeholder background.
        Picasso.with(holder.itemView.context)
            .load(avatar.ifEmpty { null })
            .into(holder.itemView.findViewById<ImageView>(R.id.profile_header_avatar))
    }

    override val viewType: Int
        get() = CustomViewHolder.TYPE_HEADER
}
