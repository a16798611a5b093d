/*
 * Gives dialog fragments a centered, title-less window on a transparent background, sized to full
 * width and content height unless a subclass returns positive pixel overrides. The layout comes
 * from getLayoutRes and the page name from getTrackPage. onResume stores a start time and reports
 * a page view, and onPause reports the time spent since that stamp through RelationLiteTracker.
 * Subclasses get an IO-dispatcher lifecycleScope that is cancelled when the view is destroyed.
 */
package com.taptap.sdk.relation.lite.internal.base

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.taptap.sdk.kit.internal.http.TapTime
import com.taptap.sdk.relation.lite.internal.RelationLiteTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * 基础 Dialog
 * - 处理 Dialog 主题样式
 */
abstract class BaseMessengerDialogFragment : DialogFragment() {

    // 生命周期协程作用域（在 IO 线程），用于跟踪生命周期
    protected val lifecycleScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Time of the last resume or pause, taken from TapTime; it stays 0 until the first resume, and
     * while it is 0 no duration is reported.
     */
    protected var pageViewTimestamp: Long = 0
        private set

    open fun registerObservers() {
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Must be requested before the dialog's content is set, which is why it is done here
        // before the dialog is returned.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment adds the returned view itself; a null
        // inflater yields no view.
        return inflater?.inflate(getLayoutRes(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // 取消生命周期协程作用域，取消所有子协程
        lifecycleScope.cancel()
    }

    override fun onPause() {
        super.onPause()

        // Skipped for an empty page name or a hidden fragment; e.g. a resume at 10000 ms and a
        // pause at 25000 ms report 15000.
        if (pageViewTimestamp > 0 && getTrackPage().isNotEmpty() && !isHidden) {
            val duration = TapTime.getCurrentTimeInMillis() - pageViewTimestamp
            RelationLiteTracker.pageTime(getTrackPage(), duration)
        }
        // Reset even when nothing was reported, so a later pause with no resume in between
        // measures from here.
        pageViewTimestamp = TapTime.getCurrentTimeInMillis()
    }

    override fun onResume() {
        super.onResume()

        pageViewTimestamp = TapTime.getCurrentTimeInMillis()
        if (getTrackPage().isNotEmpty() && !isHidden) {
            RelationLiteTracker.pageView(getTrackPage())
        }
    }

    override fun onStart() {
        super.onStart()

        val myDialog = dialog
        if (myDialog != null) {
            val window = myDialog.window
            window?.let {
                val params = it.attributes
                it.setGravity(Gravity.CENTER)
                it.setBackgroundDrawableResource(android.R.color.transparent)
                // A positive override is used as pixels, e.g. 600 gives a window 600 px tall; 0 or
                // less keeps wrap content.
                params.height =
                        if (overrideDialogHeight() > 0) overrideDialogHeight() else WindowManager.LayoutParams.WRAP_CONTENT
                params.width =
                        if (overrideDialogWidth() > 0) overrideDialogWidth() else WindowManager.LayoutParams.MATCH_PARENT
                // Reassigning the attributes is what applies the changed size and gravity
                // parameters to the window.
                it.attributes = params
            }
        }
    }

    /**
     * 获取 Layout 资源 ID
     * @return Layout 资源 ID
     */
    protected abstract fun getLayoutRes(): Int

    /**
     * 获取页面跟踪名称
     * @return 页面跟踪名称
     */
    protected abstract fun getTrackPage(): String

    /**
     * 重写 Dialog 高度，大于 0 有效
     * @return 高度值
     */
    open fun overrideDialogHeight(): Int {
        return 0
    }

    /**
     * 重写 Dialog 宽度，大于 0 有效
     * @return 宽度值
     */
    open fun overrideDialogWidth(): Int {
        return 0
    }
}
