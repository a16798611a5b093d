/*
 * Builds a DialogFragment from a Builder. build copies the delegate and manager onto a new
 * fragment and stores the collected extras, width and height as its arguments. onCreateView asks
 * the delegate for the content, onStart sizes the window from the arguments, and show adds the
 * fragment under TAG.
 */
package com.taptap.sdk.components.support.dialog

import android.app.DialogFragment
import android.app.FragmentManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** A dialog whose content a [Delegate] builds; extras, width and height travel in its arguments. */
class CommonDialogFragment : DialogFragment() {
    interface Delegate {
        fun onCreateView(dialog: CommonDialogFragment, inflater: LayoutInflater, container: ViewGroup?): View
    }

    /**
     * Held only in memory, so a fragment that the system re-creates has no delegate, and
     * onCreateView then returns null.
     */
    private var delegate: Delegate? = null
    private var manager: FragmentManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        delegate?.onCreateView(this, inflater, container)

    override fun onStart() {
        super.onStart()
        // A width or height the Builder never set falls back to WRAP_CONTENT. This runs in onStart
        // because the dialog window exists by then.
        dialog?.window?.setLayout(
            arguments.getInt(KEY_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT),
            arguments.getInt(KEY_HEIGHT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
    }

    /** Shows the dialog in the manager the Builder was given. */
    fun show() {
        // Does nothing when the Builder was given a null manager.
        manager?.let { show(it, TAG) }
    }

    class Builder(private val manager: FragmentManager?) {
        private var delegate: Delegate? = null
        private val extras = Bundle()

        fun setDelegate(delegate: Delegate) = apply { this.delegate = delegate }
        fun putExtras(key: String, value: String) = apply { extras.putString(key, value) }
        fun setWidth(width: Int) = apply { extras.putInt(KEY_WIDTH, width) }
        fun setHeight(height: Int) = apply { extras.putInt(KEY_HEIGHT, height) }

        fun build() = CommonDialogFragment().also {
            it.arguments = extras
            it.delegate = delegate
            it.manager = manager
        }
    }

    companion object {
        const val TAG = "CommonDialogFragment"
        private const val KEY_WIDTH = "common_dialog_width"
        private const val KEY_HEIGHT = "common_dialog_height"
    }
}
