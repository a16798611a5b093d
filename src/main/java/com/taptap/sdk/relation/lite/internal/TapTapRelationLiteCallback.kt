/*
 * Interface and result codes for invitations sent from the picker; a result reaches every
 * registered callback through notifyRelationLiteResult.
 */
package com.taptap.sdk.relation.lite.internal

/** Receives the result of an invitation sent from the invite picker. */
interface TapTapRelationLiteCallback {
    fun onRelationLiteResult(code: Int)

    companion object {
        /** The invitations were delivered. */
        const val CODE_INVITE_SENT = 0

        /** The invitations could not be delivered. */
        const val CODE_INVITE_FAILED = -1
    }
}
