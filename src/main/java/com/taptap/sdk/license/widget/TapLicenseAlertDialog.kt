/*
 * Builder inflates one layout for every type, fills the message and shows only the controls that
 * type needs. It then sets how the dialog may be cancelled and returns it without showing it.
 * Clicks reach the OnDialogClickListener together with the dialog.
 */
package com.taptap.sdk.license.widget

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.taptap.sdk.license.R

/**
 * The licence dialogs. Types: 0 choose the CN or global store app, 1 store app not installed,
 * 2 not licensed, 3 checking.
 */
class TapLicenseAlertDialog(activity: Activity) : Dialog(activity) {

    class Builder(private val activity: Activity) {
        private var listener: OnDialogClickListener? = null
        private var canceledBackPress = true
        private var canceledOnTouchOutside = true
        /**
         * Defaults to the checking dialog, which any type other than 0, 1 or 2 also gets.
         */
        private var type = 3
        /**
         * Used only by type 0. When null, the row shows no icon and the fallback title.
         */
        private var cnRes: TapIconTitle? = null
        private var globalRes: TapIconTitle? = null

        fun setOnAlertClickListener(listener: OnDialogClickListener?) = apply { this.listener = listener }

        fun setCanceledBackPress(cancel: Boolean) = apply { canceledBackPress = cancel }

        fun setCanceledOnTouchOutside(cancel: Boolean) = apply { canceledOnTouchOutside = cancel }

        fun setType(type: Int) = apply { this.type = type }

        fun setTapCNRes(res: TapIconTitle) = apply { cnRes = res }

        fun setTapGlobalRes(res: TapIconTitle) = apply { globalRes = res }

        /**
         * The click lambdas read the Builder's listener at the moment of the click, so a listener
         * set after build still receives clicks.
         */
        fun build(): TapLicenseAlertDialog {
            val dialog = TapLicenseAlertDialog(activity)
            // Inflated without a parent, so the layout parameters the root declares in XML are not
            // applied.
            val view = LayoutInflater.from(activity).inflate(R.layout.tap_license_alert_dialog, null)
            // The !! makes a layout without one of these ids fail with NullPointerException at
            // build, not later.
            val message = view.findViewById<TextView>(R.id.tap_license_message)!!
            val button = view.findViewById<Button>(R.id.tap_license_button)!!
            when (type) {
                // The chooser shows both store rows and leaves the button as the layout declares
                // it.
                0 -> {
                    message.setText(R.string.tap_license_chooser_title)
                    showStore(view, R.id.tap_license_cn, cnRes, R.string.tap_license_cn_store) {
                        listener?.onOpenTapTapCN(dialog)
                    }
                    showStore(view, R.id.tap_license_global, globalRes, R.string.tap_license_global_store) {
                        listener?.onOpenTapTapGlobal(dialog)
                    }
                }
                1 -> {
                    message.setText(R.string.tap_license_not_installed)
                    button.setText(R.string.tap_license_download)
                    button.visibility = View.VISIBLE
                    button.setOnClickListener { listener?.onDownloadTapTap(dialog) }
                }
                2 -> {
                    message.setText(R.string.tap_license_not_licensed)
                    button.setText(R.string.tap_license_open_store)
                    button.visibility = View.VISIBLE
                    button.setOnClickListener { listener?.onNoLicense(dialog) }
                }
                else -> {
                    message.setText(R.string.tap_license_checking)
                    // Only the checking dialog shows the progress view.
                    view.findViewById<View>(R.id.tap_license_progress)!!.visibility = View.VISIBLE
                }
            }
            dialog.setContentView(view)
            dialog.setCancelable(canceledBackPress)
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            return dialog
        }

        /**
         * Fills one store row and makes it visible. The icon comes from res. The title comes from
         * res, or from the fallback string when res or its title is null. The whole row takes the
         * click.
         */
        private fun showStore(view: View, rowId: Int, res: TapIconTitle?, fallback: Int, onClick: () -> Unit) {
            val row = view.findViewById<View>(rowId)!!
            row.findViewById<ImageView>(R.id.tap_license_store_icon)!!.setImageDrawable(res?.icon)
            row.findViewById<TextView>(R.id.tap_license_store_title)!!.text =
                res?.title ?: activity.getString(fallback)
            row.visibility = View.VISIBLE
            row.setOnClickListener { onClick() }
        }
    }
}
