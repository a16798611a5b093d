/*
 * Hosts the portrait invite flow in an activity locked to portrait. onCreate sets the layout and
 * keyboard resize mode, then adds the invite list fragment once. Back presses unwind fragment back
 * stack entries before closing. Resume and configuration changes re-apply the lock and call
 * showSystemBars with false, and finish plays a portrait slide animation pair.
 */
package com.taptap.sdk.relation.lite.internal.ui.portrait

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import com.taptap.sdk.relation.lite.R
import com.taptap.sdk.relation.lite.internal.base.BaseMessengerActivity
import com.taptap.sdk.relation.lite.internal.ui.portrait.invitelist.PortraitInviteListFragment

class PortraitMessengerActivity : BaseMessengerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.relation_lite_activity_portrait_relation)
        /**
         * 设置 SOFT_INPUT_ADJUST_RESIZE
         */
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // A page restored with the activity's state is kept rather than added again.
        if (fragmentManager.findFragmentByTag("init_page") == null) initPage()
    }

    private fun initPage() {
        // A missing extras bundle or key gives an empty team id rather than null.
        val teamId = intent.extras?.getString("KEY_TEAM_ID", "") ?: ""
        val fragment = PortraitInviteListFragment.newInstance(teamId)
        val transaction = fragmentManager.beginTransaction().apply {
            add(R.id.portrait_messenger_fragment_container, fragment, "init_page")
            show(fragment)
        }
        // commitAllowingStateLoss lets the add run even after state was saved, at the cost of that
        // add not being restored.
        transaction.commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // One pushed page is popped per press; the activity closes only when none remain.
        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack()
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // requirements:强制全局设置手机竖屏
        requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        showSystemBars(false)
    }

    // 配置变化后重新隐藏系统栏
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        showSystemBars(false)
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so this pair replaces the default closing transition.
        overridePendingTransition(R.anim.anim_portrait_slide_enter_bottom_top, R.anim.anim_portrait_slide_exit_top_bottom)
    }
}
