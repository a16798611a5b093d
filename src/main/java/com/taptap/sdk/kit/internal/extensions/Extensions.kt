/*
 * Small helpers for views, units and toasts. Every helper that touches resources goes through
 * TapTapKit.getContext, so it throws until the SDK has been initialized.
 */
package com.taptap.sdk.kit.internal.extensions

import android.content.res.Configuration
import android.os.SystemClock
import android.view.View
import android.widget.Toast
import com.taptap.sdk.kit.internal.TapTapKit
import java.util.UUID

fun generateSessionId(): String = UUID.randomUUID().toString()

/**
 * Adding 0.5 before truncating rounds to the nearest integer: 10f at density 2.75 gives 27.5 + 0.5
 * = 28.0, so 28.
 */
fun Float.toPx(): Int = (this * TapTapKit.getContext().resources.displayMetrics.density + 0.5f).toInt()

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun gone(vararg views: View?) = views.forEach { it?.gone() }

fun isLandscape(): Boolean =
    TapTapKit.getContext().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

fun getColorRes(id: Int): Int = TapTapKit.getContext().getColor(id)

fun showToast(msg: String) = Toast.makeText(TapTapKit.getContext(), msg, Toast.LENGTH_SHORT).show()

/** Ignores a click that follows the last taken one within half a second. */
fun View.setDebounceClickListener(block: () -> Unit) {
    // Kept per listener, so each view debounces on its own. 0 means no click has been taken yet.
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (last == 0L || now - last >= 500) {
            last = now
            block()
        }
    }
}
