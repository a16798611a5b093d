/*
 * Finds a portrait invite row's views once at inflation so each bind only sets content: avatar,
 * name, status text and its container, the gaming and online icons, and the check mark whose
 * isSelected state the adapter toggles.
 */
package com.taptap.sdk.relation.lite.internal.ui.portrait.invitelist

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.relation.lite.R

internal class PortraitInviteVH(
    view: View
) : RecyclerView.ViewHolder(view) {
    val avatar: ImageView = view.findViewById(R.id.portrait_invite_list_avatar)
    val gamingIcon: ImageView = view.findViewById(R.id.portrait_invite_list_game_icon)
    val onlineIcon: ImageView = view.findViewById(R.id.portrait_invite_list_online_icon)
    val name: TextView = view.findViewById(R.id.portrait_invite_list_name)
    val gameStatusText: TextView = view.findViewById(R.id.portrait_invite_list_game_status_text)
    val inviteSelect: ImageView = view.findViewById(R.id.portrait_invite_list_check)
    val gameStatusContainer: ViewGroup = view.findViewById(R.id.portrait_invite_list_game_status_container)
}
