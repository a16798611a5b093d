/*
 * Enlarges a view's touch target by pixel margins through a TouchDelegate on its parent.
 */
package com.taptap.sdk.relation.lite.internal.utils

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup

internal object ViewUtils {
    fun View.expandTouchArea(left: Int, top: Int, right: Int, bottom: Int) {
        (parent as? ViewGroup)?.post {
            val rect = Rect()
            getHitRect(rect)
            rect.left -= left
            rect.top -= top
            rect.right += right
            rect.bottom += bottom
            val touchDelegate = TouchDelegate(rect, this)
            (parent as? View)?.touchDelegate = touchDelegate
        }
    }
}
