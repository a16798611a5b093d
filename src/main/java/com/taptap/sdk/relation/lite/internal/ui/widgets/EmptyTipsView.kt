/*
 * A placeholder panel with three variants chosen by setTipsType: no friends, no search result, and
 * no friend requests. Setup inflates the layout and sizes the icon and text by orientation. show
 * and hide change visibility only when the state actually flips. In the no-friends variant, show
 * and onResume log a view event, and the button logs a click and opens TapTap with the same new
 * session id.
 */
package com.taptap.sdk.relation.lite.internal.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.lite.R
import com.taptap.sdk.relation.lite.internal.RelationLiteTracker
import com.taptap.sdk.relation.lite.internal.TapRelationLiteInternal
import com.taptap.sdk.relation.lite.internal.extensions.goTapTap

internal class EmptyTipsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * These lookups are valid only after the inflate in init has added the layout.
     */
    private val tipsIcon: ImageView by lazy { findViewById(R.id.empty_tips_icon) }
    private val tipsTitle: TextView by lazy { findViewById(R.id.empty_tips_title) }
    private val tipsContent: TextView by lazy { findViewById(R.id.empty_tips_content) }
    private val goTapButton: TextView by lazy { findViewById(R.id.empty_tips_go_tap_button) }

    // 1: empty friend list, 2: no search result, 3: no friend requests
    private var currentTipsType: Int = 1
    /**
     * Tracks calls to show and hide only. Visibility changed by other means is not reflected here.
     */
    private var isShowing: Boolean = false

    init {
        inflate(context, R.layout.relation_lite_view_empty_tips, this)

        // In landscape the icon is half the portrait size (100x80 dp against 200x160 dp) and the
        // text is smaller.
        if (isLandscape()) {
            tipsIcon.layoutParams = tipsIcon.layoutParams.apply {
                width = 100f.toPx()
                height = 80f.toPx()
            }
            tipsTitle.textSize = 14f
            tipsContent.textSize = 10f
            goTapButton.textSize = 12f
        } else {
            tipsIcon.layoutParams = tipsIcon.layoutParams.apply {
                width = 200f.toPx()
                height = 160f.toPx()
            }
            tipsTitle.textSize = 16f
            tipsContent.textSize = 14f
            goTapButton.textSize = 14f
        }
    }

    fun show() {
        // The guard keeps repeated show calls from logging the view event more than once.
        if (isShowing) return
        isShowing = true
        visible()
        if (currentTipsType == 1) {
            RelationLiteTracker.view(
                "friend_and_message_list",
                "add_friends"
            )
        }
    }

    fun hide() {
        if (!isShowing) return
        isShowing = false
        gone()
    }

    fun onResume() {
        // This checks the view's real visibility, not isShowing.
        if (visibility == View.VISIBLE && currentTipsType == 1) {
            RelationLiteTracker.view(
                "friend_and_message_list",
                "add_friends"
            )
        }
    }

    /**
     * The stored type affects only later show and onResume calls. A value other than 1, 2 or 3 is
     * stored but leaves the texts unchanged.
     */
    fun setTipsType(type: Int) {
        currentTipsType = type
        when (type) {
            1 -> {
                tipsContent.text = "在 TapTap 互相关注即可成为好友。"
                tipsTitle.text = "你还没有好友"
                goTapButton.text = "去 TapTap 加好友"
                tipsTitle.visible()
                goTapButton.visible()

                // 设置按钮点击事件
                goTapButton.setOnClickListener {
                    // The same session id goes to the tracker and to goTapTap, so the click and
                    // the jump can be matched.
                    val sessionId = generateSessionId()
                    RelationLiteTracker.click(
                        "friend_and_message_list",
                        "add_friends",
                        extraMap = mutableMapOf("session_id" to sessionId)
                    )
                    goTapTap(uri = TapRelationLiteInternal.goTapAddFriendUri, sessionId = sessionId)
                }
            }
            2 -> {
                // The listener set by type 1 stays attached, but the button is hidden.
                tipsTitle.gone()
                goTapButton.gone()
                tipsContent.text = "没有找到相关用户"
            }
            3 -> {
                tipsTitle.gone()
                goTapButton.gone()
                tipsContent.text = "还没有好友申请"
            }
        }
    }
}
