/*
 * Page names passed to tracking. The portrait and landscape constants hold the same strings in
 * pairs, so a tracked page name does not show the orientation. The four input-panel names are
 * empty, and BaseMessengerDialogFragment tracks only pages whose names are not empty.
 */
package com.taptap.sdk.relation.lite.internal.const_

object TrackPage {

    // 竖屏
    const val PAGE_PORTRAIT_FRIEND_LIST = "friend_and_message_list"
    const val PAGE_PORTRAIT_CHAT = "message_detail"
    const val PAGE_PORTRAIT_USER_PROFILE = "user_card"
    const val PAGE_PORTRAIT_APPLY_LIST = "friend_list"
    const val PAGE_PORTRAIT_INVITE_LIST = "invite_play_friend_list"

    // 横屏
    const val PAGE_LANDSCAPE_MESSENGER = "friend_and_message_list"
    const val PAGE_LANDSCAPE_USER_PROFILE = "user_card"
    const val PAGE_LANDSCAPE_APPLY_LIST = "friend_list"
    const val PAGE_LANDSCAPE_INVITE_LIST = "invite_play_friend_list"

    // 底部输入框
    const val PAGE_INPUT_DIALOG = ""
    const val PAGE_INPUT_EMOJI = ""
    const val PAGE_INPUT_MORE_ACTION = ""
    const val PAGE_INPUT_EMOJI_PANEL = ""
}
