/*
 * Answers login questions using the LoginService looked up through ServiceManager. The service is
 * resolved lazily on first use and may be null; in that case both checks return false, because the
 * ids are compared against null.
 */
package com.taptap.sdk.profile.internal.utils

import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent

internal object LoginHelper {

    val loginService: LoginService? by lazy {
        ServiceManager.getService(LoginService::class.java)
    }

    init {
        // Referencing the object forces its initializer to run before loginService is first
        // resolved.
        ServiceManagerComponent
    }

    fun isLogin(): Boolean = loginService?.currentTapAccount != null

    fun isPlayerSelf(openId: String = "", unionId: String = ""): Boolean {
        if (openId.isEmpty() && unionId.isEmpty()) {
            return false
        }
        // A match on either id is enough. A caller may pass only one of the two ids.
        return (openId == loginService?.currentTapAccount?.openId) || (unionId == loginService?.currentTapAccount?.unionId)
    }
}
