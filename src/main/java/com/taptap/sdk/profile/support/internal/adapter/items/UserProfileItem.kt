/*
 * Declares the contract every profile-card row follows: a view type, a bind step and an optional
 * exposure hook.
 */
package com.taptap.sdk.profile.support.internal.adapter.items

import com.taptap.sdk.profile.support.internal.adapter.CustomViewHolder

/**
 * A row of the profile card: it picks its layout through [viewType] and fills the holder made for it.
 */
interface UserProfileItem {
    val viewType: Int

    fun bind(holder: CustomViewHolder)

    /** Called once per item by CustomAdapter.exposure; rows without a tracked view keep this no-op. */
    fun onExposure() {}
}
