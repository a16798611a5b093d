/*
 * Draws the activity edge to edge behind transparent system bars, pads the decor view by the
 * current bar insets, and watches the visible window frame to detect the soft keyboard. onCreate
 * runs setupImmersiveMode first, then stores the content view, screen height and navigation bar
 * height before installing the global layout listener, because that listener reads those fields on
 * every layout pass. Keyboard changes go out through TapRelationLiteInternal notifications.
 * Subclasses can read isKeyboardVisible, toggle the bars with showSystemBars and launch
 * main-thread work in lifecycleScope, which is cancelled in onDestroy.
 */
package com.taptap.sdk.relation.lite.internal.base

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.view.WindowInsetsController
import com.taptap.sdk.relation.lite.internal.TapRelationLiteInternal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * 基础 Activity
 * - 处理沉浸模式
 * - 监听键盘
 * - 调整布局
 */
open class BaseMessengerActivity : Activity() {

    /**
     * Content view whose visible frame the keyboard listener measures; if it is null, no keyboard
     * listener is installed.
     */
    private var rootView: View? = null
    /**
     * Visible frame height from the first layout pass, used as the keyboard-hidden baseline; 0
     * means it has not been recorded yet.
     */
    private var rootViewHeight = 0
    /**
     * Display height in pixels; 15% of it is the keyboard threshold, e.g. 2400 gives 360 px.
     */
    private var screenHeight = 0
    /**
     * Bottom inset reported while the keyboard is hidden; it stays 0 when the platform dimen is
     * not found.
     */
    private var navigationBarHeight = 0
    /**
     * Keyboard height in pixels while the keyboard is shown, 0 while it is hidden.
     */
    private var keyboardHeight = 0

    // 键盘状态相关
    protected var isKeyboardVisible = false

    // 生命周期协程作用域，自动取消
    protected val lifecycleScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // 用于键盘监听的变量
    private var lastVisibleArea = Rect()

    /**
     * 检查当前是否为夜间模式
     */
    protected fun isNightMode(): Boolean {
        // uiMode packs several flags, so the night bits are masked out before the comparison.
        val nightModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置沉浸模式
        setupImmersiveMode()

        // Must be set before setupKeyboardDetection, whose listener reads rootView, screenHeight
        // and navigationBarHeight.
        rootView = findViewById(android.R.id.content)
        screenHeight = resources.displayMetrics.heightPixels

        // 获取导航栏高度
        val navigationBarId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // getIdentifier returns 0 when no such resource exists, so the height then stays 0.
        if (navigationBarId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(navigationBarId)
        }

        // 设置键盘监听
        setupKeyboardDetection()

        // 针对 Android R+ 的窗口内边距处理
        setupWindowInsetsCallbackForR()

    }

    /**
     * Cancelling lifecycleScope stops every coroutine still running in it, and the scope is never
     * recreated, so nothing can launch in it after this.
     */
    override fun onDestroy() {
        super.onDestroy()

        // 重置状态标记
        isKeyboardVisible = false

        // 清理 WindowInsets 监听器
        window.decorView.setOnApplyWindowInsetsListener(null)

        // 取消生命周期协程作用域
        lifecycleScope.cancel()
    }

    /**
     * 设置沉浸模式
     */
    private fun setupImmersiveMode() {
        try {
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
            // Lets content draw under the status and navigation bars; the insets listener later
            // pads the decor view to make up for this.
            window.setDecorFitsSystemWindows(false)

            // Posted, so it runs after onCreate returns; setSystemBarsAppearance catches its own
            // errors, while the outer try covers only the synchronous calls above.
            window.decorView.post {
                setSystemBarsAppearance()
                window.insetsController?.apply {
                    // Hidden bars reappear for a short time when the user swipes from the screen
                    // edge.
                    systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 显示或隐藏系统栏
     */
    protected fun showSystemBars(show: Boolean) {
        // The null-safe call makes this do nothing when the window has no insets controller; other
        // errors are only printed.
        try {
            window.insetsController?.apply {
                if (show) {
                    show(WindowInsets.Type.systemBars())
                } else {
                    hide(WindowInsets.Type.systemBars())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置 Android R+ 的系统栏外观
     */
    private fun setSystemBarsAppearance() {
        try {

            window.insetsController?.apply {
                if (isNightMode()) {
                    // The first argument is the value and the second the mask; the inverted flag
                    // has the light-status bit cleared, so only that bit is turned off, which
                    // gives light icons on a dark background.
                    setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS.inv(),
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                    )
                    setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS.inv(),
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                    )
                } else {
                    // Setting the bit within the same mask asks for dark icons for the light day
                    // theme.
                    setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                    )
                    setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                        )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 设置低版本的系统栏外观
     */
    private fun setLegacySystemBarsAppearance() {
    }

    /**
     * 设置键盘检测和布局调整
     */
    private fun setupKeyboardDetection() {
        // Runs on every layout pass of the view tree, including passes that have nothing to do
        // with the keyboard.
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            private val visibleRect = Rect()

            override fun onGlobalLayout() {
                // Fills the reused rect with the part of the window that system UI such as the
                // keyboard does not cover.
                rootView?.getWindowVisibleDisplayFrame(visibleRect)

                // 第一次进入，记录初始高度
                if (rootViewHeight == 0) {
                    rootViewHeight = visibleRect.height()
                }

                // How much the visible frame has shrunk from the baseline, e.g. a baseline of 2200
                // and a visible height of 1300 give 900.
                val heightDiff = rootViewHeight - visibleRect.height()
                val keyboardWasVisible = isKeyboardVisible

                // 判断键盘是否显示
                isKeyboardVisible = heightDiff > screenHeight * 0.15

                // 根据键盘状态记录键盘高度
                if (isKeyboardVisible) {
                    // 键盘显示，设置键盘高度
                    keyboardHeight = heightDiff
                } else {
                    // 键盘隐藏，重置键盘高度
                    keyboardHeight = 0
                }

                // While hidden, the navigation bar height is reported; while shown, the whole
                // shrink is reported, which here equals keyboardHeight.
                val bottomInset = if (!isKeyboardVisible) navigationBarHeight else heightDiff
                // Sent on every layout pass, whether or not anything changed.
                TapRelationLiteInternal.notifyKeyboardHeightChange(bottomInset, keyboardHeight)

                // 只有在键盘状态实际发生变化时才通知
                if (isKeyboardVisible != keyboardWasVisible) {
                    if (isKeyboardVisible) {
                        TapRelationLiteInternal.notifyKeyboardShow()
                    } else {
                        TapRelationLiteInternal.notifyKeyboardHidden()
                    }
                }

                lastVisibleArea.set(visibleRect)
            }
        })
    }

    /**
     * 针对 Android R+ 的窗口内边距处理
     * - 监听键盘和系统栏的插入
     */
    private fun setupWindowInsetsCallbackForR() {
        // Only the decor view is padded, by the bars as they are now, so the content view inside
        // it needs none of its own. The insets are returned unconsumed to children.
        window.decorView.setOnApplyWindowInsetsListener { view, insets ->
            val navBarHeight = insets.getInsets(WindowInsets.Type.navigationBars()).bottom
            // Vertical padding uses only the status bar top and the navigation bar bottom; the
            // sides come from the combined system bars.
            val statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top

          // 始终设置系统栏的内边距
          view.setPadding(
              insets.getInsets(WindowInsets.Type.systemBars()).left,
              statusBarHeight,
              insets.getInsets(WindowInsets.Type.systemBars()).right,
              navBarHeight
          )

            insets
        }
    }

}
