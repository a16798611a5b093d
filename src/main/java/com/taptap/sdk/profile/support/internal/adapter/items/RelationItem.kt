/*
 * Builds the relation row of a user card, with invite, chat and unfollow buttons that act on the
 * view model using the card's sdkUserId. bind wires debounced click handlers and hides the chat
 * button when the TapRelationLite module check passes. onExposure reports view events for the
 * buttons and skips the message button under that same condition. Unfollow first goes through a
 * confirmation dialog whose delegate calls viewModel.unfollow. Each click and each view is
 * reported as a tracking event on the user_card page.
 */
package com.taptap.sdk.profile.support.internal.adapter.items

import android.view.ViewGroup
import com.taptap.sdk.components.support.dialog.CommonDialogFragment
import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.utils.getDp
import com.taptap.sdk.profile.internal.track.event.DefaultTrackEvent
import com.taptap.sdk.profile.support.R
import com.taptap.sdk.profile.support.internal.adapter.CustomViewHolder
import com.taptap.sdk.profile.support.internal.adapter.RelationViewHolder
import com.taptap.sdk.profile.support.internal.ui.UnfollowDelegate
import com.taptap.sdk.profile.support.internal.ui.UserProfileFragment
import com.taptap.sdk.profile.support.internal.ui.UserProfileState
import com.taptap.sdk.profile.support.internal.viewmodel.SimpleUserProfileViewModel

internal data class RelationItem(
    private val state: UserProfileState,
    private val viewModel: SimpleUserProfileViewModel,
    private val fragment: UserProfileFragment
) : UserProfileItem {
    /**
     * Shows the confirmation dialog and logs the click at once. The unfollow request is sent only
     * when UnfollowDelegate invokes the lambda, not when this method runs.
     */
    private fun unfollow() {
        CommonDialogFragment.Builder(fragment.fragmentManager)
            .setDelegate(
                UnfollowDelegate({
                    viewModel.unfollow(state.sdkUserId)
                })
            )
            .putExtras("user_follow_dialog_user_id", state.sdkUserId)
            .putExtras("user_follow_dialog_page", "user_card")
            .setWidth(getDp(300).toInt())
            .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .build()
            .show()
        DefaultTrackEvent.Builder("click")
            .page("user_card")
            .putCtx("has_follow_btn", "0")
            .putCtx("card_sdk_user_id", state.sdkUserId)
            .objectType("not_follow_btn")
            .build()
            .submit()
    }

    override fun bind(holder: CustomViewHolder) {
        if (holder !is RelationViewHolder) {
            return
        }

        val invite: ViewGroup =
            holder.itemView.findViewById(R.id.profile_invite_container)
        val chat: ViewGroup = holder.itemView.findViewById(R.id.profile_chat_container)
        val unfollowContainer: ViewGroup =
            holder.itemView.findViewById(R.id.profile_unfollow_container)

        // When the module check passes, chat is hidden. Its click listener is still set below, but
        // a gone view cannot be tapped.
        if (TapSdkChecker.checkModule("TapRelationLite")) {
            gone(chat)
        }

        invite.setDebounceClickListener {
            viewModel.inviteGame(state.sdkUserId)
            // The card is hidden right after the invite is sent, and the click event is logged
            // afterwards.
            fragment.hide()
            DefaultTrackEvent.Builder("click")
                .page("user_card")
                .putCtx("has_follow_btn", "0")
                .putCtx("card_sdk_user_id", state.sdkUserId)
                .objectType("invite_game_online_btn")
                .build()
                .submit()
        }

        chat.setDebounceClickListener {
            DefaultTrackEvent.Builder("click")
                .page("user_card")
                .putCtx("has_follow_btn", "0")
                .putCtx("card_sdk_user_id", state.sdkUserId)
                .objectType("message_btn")
                .build()
                .submit()
            // Unlike invite, chat logs its event first and leaves the card open.
            viewModel.chatFriend(state.sdkUserId)
        }

        unfollowContainer.setDebounceClickListener {
            unfollow()
        }
    }

    override fun onExposure() {
        // This mirrors bind: the message button is reported as viewed only when it is not hidden.
        if (!TapSdkChecker.checkModule("TapRelationLite")) {
            DefaultTrackEvent.Builder("view")
                .page("user_card")
                .putCtx("has_follow_btn", "0")
                .putCtx("card_sdk_user_id", state.sdkUserId)
                .objectType("message_btn")
                .build()
                .submit()
        }
        DefaultTrackEvent.Builder("view")
            .page("user_card")
            .putCtx("has_follow_btn", "0")
            .putCtx("card_sdk_user_id", state.sdkUserId)
            .objectType("invite_game_online_btn")
            .build()
            .submit()
        DefaultTrackEvent.Builder("view")
            .page("user_card")
            .putCtx("has_follow_btn", "0")
            .putCtx("card_sdk_user_id", state.sdkUserId)
            .objectType("not_follow_btn")
            .build()
            .submit()
    }

    /**
     * The same for every relation row; bind only acts on a RelationViewHolder.
     */
    override val viewType: Int
        get() = CustomViewHolder.TYPE_RELATION
}
