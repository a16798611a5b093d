/*
 * Stand-in for the store SDK's login module (sign-in is an outside service): the signed-in account
 * is whatever a run or a test sets with StubLoginService.signIn.
 */
package com.taptap.sdk.login.api

class TapTapAccount(val openId: String, val unionId: String)

interface LoginService {
    val currentTapAccount: TapTapAccount?
}

/** Found through ServiceManager (META-INF/services). */
class StubLoginService : LoginService {
    override val currentTapAccount: TapTapAccount?
        get() = account

    companion object {
        @Volatile
        private var account: TapTapAccount? = null

        @JvmStatic
        fun signIn(openId: String, unionId: String) {
            account = TapTapAccount(openId, unionId)
        }
    }
}
