package com.taptap.sdk.profile.support.internal.ui

import java.io.Serializable

/** The user whose card is shown; either id may be empty. Travels inside the activity's intent. */
internal data class UserProfileDialogArguments(
    val openId: String,
    val unionId: String
) : Serializable
