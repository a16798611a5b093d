/*
 * Small helpers shared by the relation module: choosing the name shown for a friend, queuing work
 * on one background thread, and opening a store link with the session attached.
 */
package com.taptap.sdk.relation.lite.internal.extensions

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.relation.lite.internal.model.FriendsListItem
import java.util.concurrent.Executors

/**
 * One worker thread serves every runAsync call, which is why the blocks run one at a time.
 */
private val asyncExecutor = Executors.newSingleThreadExecutor()

/** The friend's alias if the player gave one, else the name. */
internal fun getName(item: FriendsListItem): String = item.user.alias.ifEmpty { item.user.name }

/** Runs [block] off the caller's thread, one block after another in call order. */
internal fun runAsync(block: () -> Unit) {
    asyncExecutor.execute(block)
}

/** Opens [uri] in the store app, carrying [sessionId] as the session_id query parameter. */
internal fun goTapTap(uri: String, sessionId: String) {
    // appendQueryParameter encodes sessionId and adds it after any query the uri already carries.
    val target = Uri.parse(uri).buildUpon().appendQueryParameter("session_id", sessionId).build()
    try {
        TapTapKit.getContext().startActivity(Intent(Intent.ACTION_VIEW, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        // When no app handles the link, the failure is only logged and the player sees nothing.
        TapLogger.loge("TapRelationLite", "no app opens $uri", e)
    }
}
