/*
 * Receives the licence dialog's clicks; each call passes the dialog that was clicked.
 */
package com.taptap.sdk.license.widget

interface OnDialogClickListener {
    fun onOpenTapTapCN(dialog: TapLicenseAlertDialog)

    fun onOpenTapTapGlobal(dialog: TapLicenseAlertDialog)

    fun onNoLicense(dialog: TapLicenseAlertDialog)

    fun onDownloadTapTap(dialog: TapLicenseAlertDialog)
}
