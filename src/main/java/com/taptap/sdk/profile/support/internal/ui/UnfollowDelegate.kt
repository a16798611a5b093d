/*
 * Supplies the view for a CommonDialogFragment. onCreateView inflates the layout and submits an
 * exposure event, then attaches debounced handlers to the cancel and confirm buttons, and each
 * handler submits its own click event.
 */
package com.taptap.sdk.profile.support.internal.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.taptap.sdk.components.support.dialog.CommonDialogFragment
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.profile.support.R
import com.taptap.sdk.relation.lite.internal.track.UnfollowDialogCancelBtnClickEvent
import com.taptap.sdk.relation.lite.internal.track.UnfollowDialogConfirmBtnClickEvent
import com.taptap.sdk.relation.lite.internal.track.UnfollowDialogExposeEvent

/**
 * The unfollow confirmation: cancel only closes the dialog, confirm runs [onConfirm] first. Its
 * showing and both clicks are tracked with the page and user id from the dialog's extras.
 */
internal class UnfollowDelegate(private val onConfirm: () -> Unit) : CommonDialogFragment.Delegate {
    override fun onCreateView(dialog: CommonDialogFragment, inflater: LayoutInflater, container: ViewGroup?): View {
        // A missing arguments bundle or key yields an empty string, so events are still submitted
        // with a blank page or user id.
        val page = dialog.arguments?.getString("user_follow_dialog_page").orEmpty()
        val userId = dialog.arguments?.getString("user_follow_dialog_user_id").orEmpty()
        val view = inflater.inflate(R.layout.support_dialog_unfollow, container, false)
        // Submitted on every onCreateView, so a dialog whose view is rebuilt reports another
        // exposure.
        UnfollowDialogExposeEvent.Builder().action("view").page(page).putCtx("card_sdk_user_id", userId)
            .objectType("unfollow_dialog").build().submit()
        view.findViewById<View>(R.id.unfollow_dialog_cancel).setDebounceClickListener {
            UnfollowDialogCancelBtnClickEvent.Builder().action("click").page(page).putCtx("card_sdk_user_id", userId)
                .objectType("cancel_btn").build().submit()
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.unfollow_dialog_confirm).setDebounceClickListener {
            UnfollowDialogConfirmBtnClickEvent.Builder().action("click").page(page).putCtx("card_sdk_user_id", userId)
                .objectType("confirm_btn").build().submit()
            // Runs after the click event is submitted and before dismiss, so the callback executes
            // while the dialog is still showing; an exception thrown here would skip the dismiss.
            onConfirm()
            dialog.dismiss()
        }
        return view
    }
}
