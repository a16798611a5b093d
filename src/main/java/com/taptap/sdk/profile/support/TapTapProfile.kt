package com.taptap.sdk.profile.support

import com.taptap.sdk.profile.support.internal.TapProfileInternal

object TapTapProfile {

    /**
     * 展示 TapTap SDK 用户信息展示界面
     *
     * 注意，调用此方法之前需要确保 TapTap SDK 已完成初始化
     *
     * @param openId 需要展示信息的用户 OpenId。
     * @param unionId 需要展示信息的用户 unionId。
     */
    @JvmStatic
    fun showProfile(openId: String = "", unionId: String = "") {
        // Ids are forwarded as given; an omitted id stays an empty string.
        TapProfileInternal.showProfile(openId, unionId)
    }
}
