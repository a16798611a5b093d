/*
 * Holds one landscape send row's avatar view, found once at inflation and reused on every bind.
 */
package com.taptap.sdk.relation.lite.internal.ui.landscape.invitelist

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.relation.lite.R

internal class LandscapeSendFriendVH(
    view: View
) : RecyclerView.ViewHolder(view) {
    val avatar: ImageView = view.findViewById(R.id.landscape_send_list_avatar)
}
