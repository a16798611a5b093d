/*
 * The profile row holding the follow button. Exposure reports a view event. A click reports a
 * click event and asks the view model to follow the card's user. Both events carry page user_card,
 * object type follow_btn, has_follow_btn 1 and the card's sdk user id.
 */
package com.taptap.sdk.profile.support.internal.adapter.items

import android.view.View
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.profile.support.R
import com.taptap.sdk.profile.support.internal.adapter.CustomViewHolder
import com.taptap.sdk.profile.support.internal.adapter.FollowButtonViewHolder
import com.taptap.sdk.profile.support.internal.ui.UserProfileState
import com.taptap.sdk.profile.support.internal.viewmodel.SimpleUserProfileViewModel
import com.taptap.sdk.relation.lite.internal.track.UserCardFollowBtnClickEvent
import com.taptap.sdk.relation.lite.internal.track.UserCardFollowBtnExposeEvent

/** Shown while the signed-in player does not follow the card's user. */
internal data class FollowButtonItem(
    private val state: UserProfileState,
    private val viewModel: SimpleUserProfileViewModel
) : UserProfileItem {
    override fun bind(holder: CustomViewHolder) {
        if (holder !is FollowButtonViewHolder) {
            return
        }
        // Debounced, so a tap within half a second of the last accepted one neither reports nor
        // follows again.
        holder.itemView.findViewById<View>(R.id.profile_follow_button).setDebounceClickListener {
            UserCardFollowBtnClickEvent.Builder()
                .action("click")
                .page("user_card")
                .putCtx("has_follow_btn", "1")
                .putCtx("card_sdk_user_id", state.sdkUserId)
                .objectType("follow_btn")
                .build()
                .submit()
            // Follow is asked only after the click event has been submitted.
            viewModel.follow(state.sdkUserId)
        }
    }

    /**
     * Reported on every onExposure call; the item keeps no record of earlier exposures.
     */
    override fun onExposure() {
        UserCardFollowBtnExposeEvent.Builder()
            .action("view")
            .page("user_card")
            .putCtx("has_follow_btn", "1")
            .putCtx("card_sdk_user_id", state.sdkUserId)
            .objectType("follow_btn")
            .build()
            .submit()
    }

    override val viewType: Int
        get() = CustomViewHolder.TYPE_FOLLOW_BUTTON
}
