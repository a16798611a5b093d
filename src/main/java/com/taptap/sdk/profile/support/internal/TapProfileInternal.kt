/*
 * Launches the profile screen. Both ids are packed into UserProfileDialogArguments,
 * UserProfileActivity.createIntent turns them into an intent, and the activity is started from the
 * context TapTapKit holds.
 */
package com.taptap.sdk.profile.support.internal

import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.profile.support.internal.ui.UserProfileActivity
import com.taptap.sdk.profile.support.internal.ui.UserProfileDialogArguments

internal object TapProfileInternal {
    /**
     * Both ids are forwarded unchanged, including the empty defaults.
     */
    fun showProfile(openId: String = "", unionId: String = "") {
        val intent = UserProfileActivity.createIntent(
            UserProfileDialogArguments(
                openId = openId, unionId = unionId
            )
        )
        TapTapKit.getContext().startActivity(intent)
    }
}
