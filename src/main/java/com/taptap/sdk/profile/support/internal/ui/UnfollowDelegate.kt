package com.taptap.sdk.profile.support.internal.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.taptap.sdk.components.support.dialog.CommonDialogFragment
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.profile.support.R

/** The unfollow confirmation: cancel only closes the dialog, confirm runs [onConfirm] first. */
internal class UnfollowDelegate(private val onConfirm: () -> Unit) : CommonDialogFragment.Delegate {
    override fun onCreateView(dialog: CommonDialogFragment, inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.support_dialog_unfollow, container, false)
        view.findViewById<View>(R.id.unfollow_dialog_cancel).setDebounceClickListener {
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.unfollow_dialog_confirm).setDebounceClickListener {
            onConfirm()
            dialog.dismiss()
        }
        return view
    }
}
