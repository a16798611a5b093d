/*
 * Runs the profile card as its own activity. createIntent packs the arguments into an intent, and
 * onCreate unpacks them and adds the card fragment over the content area.
 */
package com.taptap.sdk.profile.support.internal.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.taptap.sdk.kit.internal.TapTapKit

/** Hosts the profile card; the manifest keeps it across rotation, so the card is not reloaded. */
class UserProfileActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already added, and adding it again would stack a second card.
        if (savedInstanceState == null) {
            // The activity must be started through createIntent, because a missing extra makes
            // this cast throw.
            val args = intent.getSerializableExtra(KEY_ARGS) as UserProfileDialogArguments
            fragmentManager.beginTransaction()
                .add(android.R.id.content, UserProfileFragment.newInstance(args))
                .commit()
        }
    }

    companion object {
        internal const val KEY_ARGS = "user_profile_args"

        /** Started from the kit's application context, hence a new task. */
        internal fun createIntent(args: UserProfileDialogArguments): Intent =
            Intent(TapTapKit.getContext(), UserProfileActivity::class.java)
                .putExtra(KEY_ARGS, args)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
