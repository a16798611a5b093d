/*
 * Runs the app's license check and its DLC query and purchase flows from a headless fragment
 * attached to the host activity, so that it can start external billing activities for a result and
 * follow lifecycle events. checkLicense chooses the CN service, the global service or both, and
 * checkLicenseInternal binds the chosen service and asks it for the license. If the bound call
 * fails, it falls back to an intent that comes back through onActivityResult. When the app is
 * unlicensed, it opens the store client and shows a waiting dialog, while a broadcast receiver and
 * resume events re-check silently. Flags such as isCheckingLicense, isCheckingDLC and
 * activityResultStatus keep these triggers from starting checks that overlap, and the last
 * launched intent is cached so onResume can send it again once.
 */
package com.taptap.sdk.license.internal

import android.app.Activity
import android.app.ActivityManager
import android.app.Fragment
import android.app.FragmentManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleCallbacks
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.license.TapTapDLCCallback
import com.taptap.sdk.license.TapTapLicenseCallback
import com.taptap.sdk.license.billingservice.AbsIabService
import com.taptap.sdk.license.billingservice.CNIabService
import com.taptap.sdk.license.billingservice.GlobalIabService
import com.taptap.sdk.license.extensions.runAsync
import com.taptap.sdk.license.extensions.runOnMain
import com.taptap.sdk.license.utils.LicenseSettings
import com.taptap.sdk.license.utils.UIUtil
import com.taptap.sdk.license.widget.OnDialogClickListener
import com.taptap.sdk.license.widget.TapIconTitle
import com.taptap.sdk.license.widget.TapLicenseAlertDialog
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.random.Random
import kotlinx.serialization.decodeFromString
import org.json.JSONObject

/**
 * Implements both result callbacks so that, once TapLicenseInternal reports a license or DLC
 * outcome, the fragment removes itself from the activity.
 */
public class TapLicenseFragment : Fragment(), TapTapLicenseCallback, TapTapDLCCallback {

    companion object {

        /**
         * Fragment tag that launch looks up, so repeated calls reuse one attached instance instead
         * of stacking fragments.
         */
        private const val TAG = "LICENSE_FRAGMENT_TAG"

        /**
         * Request codes are a base plus Random.nextInt(0, 1000), so license codes fall in
         * 1000..1999 and DLC codes in 2000..2999 and never collide; a draw of 37 gives 1037 for a
         * license check and 2037 for DLC.
         */
        private const val REQUEST_CODE_LICENSE_BASE = 1000
        private const val REQUEST_CODE_DLC_BASE = 2000

        /**
         * Returns the attached instance or adds a new one with commitNowAllowingStateLoss, which
         * attaches it synchronously so the caller can start a check at once, even after the
         * activity has saved its state.
         */
        public fun launch(activity: Activity): TapLicenseFragment {
            val fragmentManager = activity.fragmentManager
            var fragment = fragmentManager.findFragmentByTag(TAG) as? TapLicenseFragment
            if (fragment == null) {
                fragment = TapLicenseFragment()
                fragmentManager.beginTransaction().add(fragment as Fragment, TAG)
                    .commitNowAllowingStateLoss()
            }
            return fragment
        }
    }

    /**
     * Set while a DLC query or purchase activity is outstanding, so onActivityResumed does not
     * start a license re-check over it.
     */
    private var isCheckingDLC: Boolean = false
    /**
     * Set while a silent re-check runs, so the broadcast receiver and resume events collapse into
     * a single check.
     */
    private var isCheckingLicense: Boolean = false
    /**
     * Written by checkLicenseInternal from the service's type; later re-checks, the no-license
     * button and the intent's package all follow the region that was checked last.
     */
    private var isCheckingCNLicense = false
    /**
     * 0 is idle, 1 means the license intent was launched and its result is pending, and 2 means
     * that result was just handled; onActivityResumed skips on 1 and uses up 2 once, because
     * coming back from that activity fires a resume.
     */
    private var activityResultStatus = 0

    /**
     * Lazy, so the fragment's activity is read on first use, after the fragment is attached.
     */
    private val cnIabService: CNIabService by lazy {
        CNIabService(activity)
    }

    private val globalIabService: GlobalIabService by lazy {
        GlobalIabService(activity)
    }

    private var licenseCheckingDialog: TapLicenseAlertDialog? = null

    /**
     * Ensures the receiver is registered only once and unregistered only if it was registered.
     */
    private var hasReceiverRegistered: Boolean = false

    private val receiverFilter: IntentFilter by lazy {
        // Broadcast action that wakes a silent license re-check while the waiting dialog is up.
        IntentFilter("com.taptap.vending.billing.PURCHASES_UPDATED")
    }

    /**
     * Kept so onActivityResumed does not re-check while the user is still choosing a region.
     */
    private var licenseChooserDialog: TapLicenseAlertDialog? = null
    /**
     * Kept so repeated unlicensed results reuse one dialog instead of stacking new ones.
     */
    private var noLicenseDialog: TapLicenseAlertDialog? = null

    /**
     * Callback, silence flag and service of a checkLicenseInternal call that fell back to the
     * intent path; onCheckLicenseActivityResult reads them to finish that call as the bound path
     * would have.
     */
    private var pendingLicenseCheckCallback: TapTapCallback<Boolean>? = null
    private var pendingLicenseCheckSilence: Boolean = false
    private var pendingLicenseCheckService: AbsIabService? = null
    /**
     * Marks that the next license activity result belongs to a checkLicenseInternal fallback.
     */
    private var isLicenseResultFromCheckLicenseInternal: Boolean = false

    /**
     * The last intent and request code sent for a result; they stay until the result arrives or
     * the fragment stops, and hasRetriedCachedResult allows onResume to send them again only once.
     */
    private var cachedResultIntent: Intent? = null
    private var cachedResultRequestCode: Int = -1
    private var hasRetriedCachedResult: Boolean = false

    /**
     * Single listener shared by every dialog this fragment shows.
     */
    private val dialogClickListener: OnDialogClickListener =
        object : OnDialogClickListener {
            // Choosing a region runs a non-silent check, so an unlicensed answer opens that store
            // client and shows the waiting dialog.
            override fun onOpenTapTapCN(dialog: TapLicenseAlertDialog) {
                dialog.dismiss()
                checkLicenseInternal(cnIabService)
            }

            override fun onOpenTapTapGlobal(dialog: TapLicenseAlertDialog) {
                dialog.dismiss()
                checkLicenseInternal(globalIabService)
            }

            // Shows the waiting dialog first, which also registers the receiver, then opens the
            // client of the region checked last.
            override fun onNoLicense(dialog: TapLicenseAlertDialog) {
                dialog.dismiss()
                showLicenseCheckingDialog()
                if (isCheckingCNLicense) {
                    cnIabService.openTapTap()
                } else {
                    globalIabService.openTapTap()
                }
            }

            // Opens a web page in a new task, because the start may come from a context outside
            // the current task stack.
            override fun onDownloadTapTap(dialog: TapLicenseAlertDialog) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse("https://www.taptap.com/mobile")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity!!.startActivity(intent)
            }
        }

    /**
     * On a purchase-update broadcast, re-checks the last region silently on a background thread;
     * the isCheckingLicense gate drops broadcasts that arrive while a check is running.
     */
    private val licenseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (isCheckingLicense)
                return
            isCheckingLicense = true
            runAsync {
                when (isCheckingCNLicense) {
                    true -> {
                        // Silent, so an unlicensed answer does not reopen the store;
                        // needNotifyUser is false because checkLicenseInternal already reports
                        // success itself when the service says licensed.
                        checkLicenseInternal(cnIabService, true, object : TapTapCallback<Boolean> {
                            override fun onSuccess(result: Boolean) {
                                isCheckingLicense = false
                                notifyLicenseResult(result, false)
                            }

                            override fun onFail(exception: TapTapException) {
                                isCheckingLicense = false
                                notifyLicenseResult(false, false)
                            }
                        })
                    }

                    false -> {
                        checkLicenseInternal(globalIabService, true, object :
                            TapTapCallback<Boolean> {
                            override fun onSuccess(result: Boolean) {
                                isCheckingLicense = false
                                notifyLicenseResult(result, false)
                            }

                            override fun onFail(exception: TapTapException) {
                                isCheckingLicense = false
                                notifyLicenseResult(false, false)
                            }
                        })
                    }
                }

            }
        }
    }

    /**
     * Request code of the pending license intent, matched in onActivityResult.
     */
    private var licenseRandomRequestCode = -1
    /**
     * Session id that ties the start, success and fail tracking events of one checkLicense run
     * together.
     */
    private var currentLicenseSessionId = ""
    private val activityLifecycleCallback: TapActivityLifecycleCallbacks = object :
        TapActivityLifecycleCallbacks {
        // Tears down only after a license success and, through finishLicenseCheck, only when the
        // destroyed activity is the current one.
        override fun onActivityDestroyed(activity: Activity) {
            if (hasLicensed.get()) {
                finishLicenseCheck(activity)
            }
        }

        // Coming back to the game, for example from the store client, triggers a silent re-check,
        // unless the region chooser is still open.
        override fun onActivityResumed(activity: Activity) {
            if (activity == TapLicenseInternal.getCurrentActivity() && licenseChooserDialog?.isShowing != true) {
                if (activityResultStatus == 1 || isCheckingLicense || isCheckingDLC) {
                    return
                }
                // Uses up the resume caused by returning from the license activity, whose result
                // onCheckLicenseActivityResult has already handled.
                if (activityResultStatus == 2) {
                    activityResultStatus = 0
                    return
                }
                isCheckingLicense = true
                runAsync {
                    val service = when (isCheckingCNLicense) {
                        true -> cnIabService
                        false -> globalIabService
                    }
                    // Only an installed service is re-checked.
                    if (service.hasInstalled)
                        checkLicenseInternal(service, true, object : TapTapCallback<Boolean> {
                            override fun onSuccess(result: Boolean) {
                                isCheckingLicense = false
                                notifyLicenseResult(result, false)
                            }

                            override fun onFail(exception: TapTapException) {
                                isCheckingLicense = false
                                notifyLicenseResult(false, false)
                            }
                        })
                }
            }
        }

        // Any stop clears the status, so the next resume after a stop is free to re-check.
        override fun onActivityStopped(activity: Activity) {
            super.onActivityStopped(activity)
            activityResultStatus = 0
        }
    }
    /**
     * Written by notifyLicenseResult and read on activity destroy; atomic because results arrive
     * on background and main threads.
     */
    private val hasLicensed = AtomicBoolean(false)

    /**
     * Registers the license callback and lifecycle tracking before any early return, so a later
     * success notice still reaches onLicenseSuccess and detaches the fragment.
     */
    public fun checkLicense(forceCheck: Boolean) {
        currentLicenseSessionId = generateSessionId()
        LicenseTracker.trackStart(
            "checkLicense",
            currentLicenseSessionId,
            mapOf("license_type" to if (forceCheck) "tap_license" else "local_license")
        )
        TapLicenseInternal.registerLicenseCallback(this)
        TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(activityLifecycleCallback)
        // With neither client installed, only the not-installed dialog is shown and no check runs.
        if (!cnIabService.hasInstalled && !globalIabService.hasInstalled) {
            UIUtil.showNotInstalledDialog(activity, dialogClickListener)
            return
        }

        // A stored licensed flag short-circuits the remote check unless forceCheck is true;
        // success is reported and tracked as a local license.
        if (!forceCheck && LicenseSettings.getLicensed()) {
            TapLicenseInternal.notifyLicenseSuccess("settings licensed")
            LicenseTracker.trackSuccess(
                "checkLicense",
                currentLicenseSessionId,
                mapOf("license_type" to "local_license")
            )
            return
        }

        // With both clients installed, both are tried before the user is asked to pick a region.
        if (cnIabService.hasInstalled && globalIabService.hasInstalled) {
            checkLicenseBothRegion()
        } else {
            if (cnIabService.hasInstalled) {
                runAsync { checkLicenseInternal(cnIabService) }
            } else {
                if (globalIabService.hasInstalled) {
                    runAsync { checkLicenseInternal(globalIabService) }
                }
            }
        }
    }

    /**
     * Checks CN silently and then global silently, and shows the chooser only if neither reports
     * licensed; a licensed answer from either ends the flow inside checkLicenseInternal's success
     * path.
     */
    private fun checkLicenseBothRegion() {
        runAsync {
            checkLicenseInternal(cnIabService, true, object : TapTapCallback<Boolean> {
                override fun onSuccess(result: Boolean) {
                    if (!result) {
                        checkLicenseInternal(globalIabService, true, object : TapTapCallback<Boolean> {
                            override fun onSuccess(result: Boolean) {
                                if (!result) {
                                    showLicenseChooserDialog()
                                }
                            }

                            override fun onFail(exception: TapTapException) {
                                showLicenseChooserDialog()
                            }
                        })
                    }
                }

                override fun onFail(exception: TapTapException) {
                    checkLicenseInternal(globalIabService, true, object : TapTapCallback<Boolean> {
                        override fun onSuccess(result: Boolean) {
                            if (!result) {
                                showLicenseChooserDialog()
                            }
                        }

                        override fun onFail(exception: TapTapException) {
                            showLicenseChooserDialog()
                        }
                    })
                }
            })
        }
    }

    /**
     * Synchronized with purchaseDLC because both rewrite the shared DLC state: the SKU list, the
     * session id, the request code and the command.
     */
    @Synchronized
    public fun queryDLC(skuList: List<String>) {
        isCheckingDLC = true
        TapLicenseInternal.registerDLCCallback(this)
        dlcSkuList.clear()
        dlcSkuList.addAll(skuList)
        TapLogger.logi("TapLicense", "queryDLC start ")
        currentPurchaseSessionId = generateSessionId()
        val extra = mapOf("sku_ids" to dlcSkuList.joinToString(","))
        LicenseTracker.trackStart(
            "queryDLC",
            currentPurchaseSessionId,
            extra
        )
        runOnMain {
            // Becomes true once a billing activity resolves; a throw after that is tracked as a
            // send failure, and the not-installed dialog appears only when nothing resolved.
            var hasCatchException = false
            val intent = Intent()
            intent.action = "com.play.taptap.billing.InAppBillingAct"
            intent.putExtra("cmd", "query")
            intent.putExtra("pkg", activity.packageName)
            try {
                if (activity.packageManager.queryIntentActivities(intent, 0).isNotEmpty()) {
                    hasCatchException = true
                    // For example, a draw of 512 gives request code 2512.
                    dlcRandomRequestCode = Random.nextInt(0, 1000) + REQUEST_CODE_DLC_BASE
                    // 0 marks a query and 1 a purchase; onDlcActivityResult uses this value to
                    // route the shared result.
                    currentDlcCmd = 0
                    startActivityForResultCached(intent, dlcRandomRequestCode)
                }
            } catch (e: Throwable) {
                TapLogger.logi("TapLicense", "queryDLC startActivity failed ")
                e.printStackTrace()
                if (hasCatchException)
                    LicenseTracker.trackFail(
                        "queryDLC",
                        currentPurchaseSessionId,
                        extra,
                        -1,
                        "send request failed :${e.message}"
                    )
            }
            if (!hasCatchException) {
                LicenseTracker.trackFail(
                    "queryDLC",
                    currentPurchaseSessionId,
                    extra,
                    -1,
                    "tap client not installed"
                )
                UIUtil.showNotInstalledDialog(activity, dialogClickListener)
            }
        }
    }

    private var currentDlcCmd = -1
    private var dlcRandomRequestCode = -1
    private val dlcSkuList = ArrayList<String>()

    /**
     * Clears the SKU list because a purchase reports only purchasingSkuId; a SKU missing from the
     * inventory fails at once with status -1 and launches nothing.
     */
    @Synchronized
    public fun purchaseDLC(skuId: String) {
        isCheckingDLC = true
        dlcSkuList.clear()
        purchasingSkuId = skuId
        currentPurchaseSessionId = generateSessionId()
        LicenseTracker.trackStart(
            "purchaseDLC",
            currentPurchaseSessionId,
            mapOf("sku_id" to skuId)
        )
        runOnMain {
            try {
                if (!TapLicenseInternal.getDLCInventory().hasDetails(skuId)) {
                    notifyPurchaseDLCResult(skuId, -1)
                    return@runOnMain
                }
                val purchaseInfo = TapLicenseInternal.getDLCInventory().getPurchaseInfo(skuId)
                val intent = Intent()
                intent.action = "com.play.taptap.billing.InAppBillingAct"
                intent.putExtra("cmd", "order")
                intent.putExtra("pkg", activity.packageName)
                // Sends the inventory entry's id as the SKU, with its price, title and
                // description.
                intent.putExtra("sku", purchaseInfo?.id?.toString())
                intent.putExtra("price", purchaseInfo?.price)
                intent.putExtra("title", purchaseInfo?.title)
                intent.putExtra("description", purchaseInfo?.description)
                dlcRandomRequestCode = Random.nextInt(0, 1000) + REQUEST_CODE_DLC_BASE
                currentDlcCmd = 1
                startActivityForResultCached(intent, dlcRandomRequestCode)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    private var purchasingSkuId = ""

    private var currentPurchaseSessionId = ""

    /**
     * Only the last issued license or DLC code is handled and other codes are ignored; the cache
     * is cleared first, so onResume will not send an intent again once its answer is in.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        TapLogger.logi(
            "TapLicense",
            "checkLicenseWithIntent onActivityResult resultCode : $resultCode "
        )
        when (requestCode) {
            licenseRandomRequestCode -> {
                clearCachedResult()
                onCheckLicenseActivityResult(resultCode, data)
            }
            dlcRandomRequestCode -> {
                clearCachedResult()
                onDlcActivityResult(resultCode, data)
            }
            else -> Unit
        }
    }

    /**
     * Sets status 1 before launching so resume events do not start a check that overlaps it; on a
     * launch failure the status and cache are reset.
     */
    private fun checkLicenseWithIntent(licenseIntent: Intent) {
        activityResultStatus = 1
        licenseRandomRequestCode = Random.nextInt(0, 1000) + REQUEST_CODE_LICENSE_BASE
        try {
            startActivityForResultCached(licenseIntent, licenseRandomRequestCode)
        } catch (e: Throwable) {
            TapLogger.logi(
                "TapLicense",
                "checkLicenseWithIntent error : " + e.message + " "
            )
            e.printStackTrace()
            activityResultStatus = 0
            clearCachedResult()
        }
    }

    /**
     * Caches before launching; a normal launch stops the host and onStop clears the cache, so the
     * onResume retry fires only when the host resumes without having stopped.
     */
    private fun startActivityForResultCached(intent: Intent, requestCode: Int) {
        cachedResultIntent = intent
        cachedResultRequestCode = requestCode
        hasRetriedCachedResult = false
        startActivityForResult(intent, requestCode)
    }

    private fun clearCachedResult() {
        cachedResultIntent = null
        cachedResultRequestCode = -1
        hasRetriedCachedResult = false
    }

    override fun onStop() {
        super.onStop()
        clearCachedResult()
    }

    /**
     * Acts only for the current activity: it drops the callbacks, destroys both services, and
     * unregisters the receiver, ignoring an unregister failure.
     */
    private fun finishLicenseCheck(activity: Activity?) {
        if (activity != null && activity == TapLicenseInternal.getCurrentActivity()) {
            TapLicenseInternal.unregisterLicenseCallback(this)
            TapActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(activityLifecycleCallback)
            cnIabService.destroy()
            globalIabService.destroy()
            if (hasReceiverRegistered) {
                try {
                    activity.unregisterReceiver(licenseReceiver)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                hasReceiverRegistered = false
            }
        }
    }

    /**
     * The CN package is always pinned, while the global package is pinned only when that client is
     * installed; otherwise the intent stays implicit.
     */
    private fun getLicenseCheckIntent(): Intent {
        val intent = Intent()
        intent.action = "com.play.taptap.billing.CheckLicenseAct"
        intent.putExtra("apiVersion", 3)
        intent.putExtra("packageName", activity?.packageName)
        intent.putExtra("wakeUp", 0)
        if (isCheckingCNLicense) {
            intent.setPackage(cnIabService.getPackageName())
        } else {
            if (globalIabService.hasInstalled) {
                intent.setPackage(globalIabService.getPackageName())
            }
        }
        return intent
    }

    /**
     * Falls back to the activity's fragment manager when this fragment no longer has one.
     */
    private fun removeSelf() {
        runOnMain {
            val fragmentManager: FragmentManager? = fragmentManager ?: activity?.fragmentManager
            fragmentManager?.beginTransaction()?.remove(this@TapLicenseFragment)
                ?.commitNowAllowingStateLoss()
        }
    }

    override fun onLicenseSuccess() {
        removeSelf()
    }

    override fun onPurchaseResult(skuId: String, status: Int) {
        removeSelf()
        TapLicenseInternal.unregisterDLCCallback(this)
    }

    override fun onQueryResult(resultCode: Int, resultList: HashMap<String, Int>?) {
        removeSelf()
        TapLicenseInternal.unregisterDLCCallback(this)
    }

    /**
     * Maps each queried SKU to 1 if the inventory shows it as purchased and to 0 otherwise.
     */
    private fun getCurrentSkuList(): HashMap<String, Int> {
        val resultList = HashMap<String, Int>()
        dlcSkuList.forEach { skuId ->
            resultList[skuId] = if (TapLicenseInternal.getDLCInventory().hasPurchased(skuId)) 1 else 0
        }
        return resultList
    }

    /**
     * Code 0 is tracked as success and any other code as failure; onDlcActivityResult passes 2 for
     * failures.
     */
    private fun notifyQueryDLCResult(resultCode: Int, resultList: HashMap<String, Int>?) {
        val extra = mapOf("sku_ids" to dlcSkuList.joinToString(","))
        if (resultCode == 0)
            LicenseTracker.trackSuccess(
                "queryDLC",
                currentPurchaseSessionId,
                extra
            )
        else
            LicenseTracker.trackFail(
                "queryDLC",
                currentPurchaseSessionId,
                extra,
                -1,
                "query dlc failed"
            )

        isCheckingDLC = false
        TapLicenseInternal.notifyQueryDLCResult(resultCode, resultList)
    }

    /**
     * Status 1 is success and is tracked as such; 0 (not purchased) and -1 (error or unknown SKU)
     * are tracked as failures.
     */
    private fun notifyPurchaseDLCResult(skuId: String, status: Int) {
        isCheckingDLC = false
        TapLicenseInternal.notifyPurchaseDLCResult(skuId, status)
        if (status == 1)
            LicenseTracker.trackSuccess(
                "purchaseDLC",
                currentPurchaseSessionId,
                mapOf("sku_id" to skuId),
            )
        else
            LicenseTracker.trackFail(
                "purchaseDLC",
                currentPurchaseSessionId,
                mapOf("sku_id" to skuId),
                -1,
                "purchase dlc failed"
            )
    }

    /**
     * Only RESULT_OK with a RESPONSE_CODE of 0 counts as licensed; a cancelled result, a missing
     * extra (default 6) or any other code counts as unlicensed.
     */
    private fun onCheckLicenseActivityResult(resultCode: Int, data: Intent?) {
        activityResultStatus = 2
        hideLicenseCheckingDialog()
        val licensed = if (resultCode == Activity.RESULT_OK) {
            val responseCode = data?.getIntExtra("RESPONSE_CODE", 6)
            (responseCode == 0)
        } else {
            false
        }
        // The fallback case mirrors checkLicenseInternal's bound-call branch, with the same
        // callback, silence and success handling.
        if (isLicenseResultFromCheckLicenseInternal) {
            isLicenseResultFromCheckLicenseInternal = false
            // Copies and clears the pending state before invoking the callback, so a new check
            // started from that callback does not see stale values.
            val callback = pendingLicenseCheckCallback
            val silence = pendingLicenseCheckSilence
            val service = pendingLicenseCheckService
            pendingLicenseCheckCallback = null
            pendingLicenseCheckSilence = false
            pendingLicenseCheckService = null
            TapLogger.logi(
                "TapLicense",
                "checkLicenseInternal intent result: licensed=$licensed, service=$service"
            )
            callback?.onSuccess(licensed)
            if (!licensed && !silence) {
                runOnMain {
                    service?.openTapTap()
                    showLicenseCheckingDialog()
                }
            } else {
                if (licensed) {
                    // The first licensed result stores a date and a later one stores a second
                    // date; each is written only while it is still unset.
                    if (LicenseSettings.getLicensedDate() == 0L) {
                        LicenseSettings.saveLicensedDate()
                    } else {
                        if (LicenseSettings.getLicenseAfterFiveDays() == 0L) {
                            LicenseSettings.saveLicenseAfterFiveDays()
                        }
                    }
                    LicenseTracker.trackSuccess(
                        "checkLicense",
                        currentLicenseSessionId,
                        mapOf("license_type" to "tap_license")
                    )
                    finishLicenseCheck(activity)
                    TapLicenseInternal.notifyLicenseSuccess("licensed")
                    service?.destroy()
                }
            }
        } else {
            // Without pending fallback state, success goes through notifyLicenseResult with user
            // notification, and failure shows the not-licensed dialog.
            if (licensed) {
                if (LicenseSettings.getLicensedDate() == 0L) {
                    LicenseSettings.saveLicensedDate()
                } else {
                    if (LicenseSettings.getLicenseAfterFiveDays() == 0L) {
                        LicenseSettings.saveLicenseAfterFiveDays()
                    }
                }
                notifyLicenseResult(true, true)
            } else {
                UIUtil.showNotLicensedDialog(activity, dialogClickListener)
            }
        }
    }

    /**
     * Purchase data is saved whenever present, even with a non-zero response code; currentDlcCmd
     * then decides whether to report a query result or a purchase result.
     */
    private fun onDlcActivityResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val responseCode = data?.getIntExtra("RESPONSE_CODE", 6)
            val purchaseData = data?.getStringExtra("INAPP_PURCHASE_DATA")
            if (null != purchaseData)
                LicenseSettings.savePurchaseData(purchaseData)
            if (responseCode == 0) {
                // Rebuilds the inventory before reading it, so the query map and the purchase
                // status reflect the list just returned.
                initInventory(purchaseData)
                if (currentDlcCmd == 0) {
                    notifyQueryDLCResult(0, getCurrentSkuList())
                } else {
                    if (currentDlcCmd == 1) {
                        val status =
                            if (TapLicenseInternal.getDLCInventory().hasPurchased(purchasingSkuId)) 1 else 0
                        notifyPurchaseDLCResult(purchasingSkuId, status)
                    }
                }
            } else {
                if (currentDlcCmd == 0) {
                    notifyQueryDLCResult(2, null)
                } else {
                    if (currentDlcCmd == 1) {
                        notifyPurchaseDLCResult(purchasingSkuId, -1)
                    }
                }
            }
        } else {
            if (currentDlcCmd == 0) {
                notifyQueryDLCResult(2, null)
            } else {
                if (currentDlcCmd == 1) {
                    notifyPurchaseDLCResult(purchasingSkuId, -1)
                }
            }
        }
    }

    private fun hideLicenseCheckingDialog() {
        licenseCheckingDialog?.dismiss()
        licenseCheckingDialog = null
    }

    /**
     * A null or empty payload keeps the current inventory; the payload is parsed before clear(),
     * so a malformed top-level object also leaves it intact.
     */
    private fun initInventory(purchasedData: String?) {
        try {
            if (purchasedData.isNullOrEmpty())
                return

            val jsonObject = JSONObject(purchasedData)
            val list = jsonObject.optJSONArray("list")
            TapLicenseInternal.getDLCInventory().clear()
            list?.takeIf {
                it.length() > 0
            }?.let {
                for (index in 0 until it.length()) {
                    val dlcInfo = it.optJSONObject(index)
                    val dlcJson = dlcInfo.toString()
                    // An entry that does not decode is logged and passed to addPurchaseInfo as
                    // null rather than stopping the loop.
                    val purchaseInfo: PurchaseInfo? = if (dlcJson.isNotEmpty()) {
                        try {
                            TapJson.json.decodeFromString<PurchaseInfo>(dlcJson)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    } else {
                        null
                    }
                    TapLicenseInternal.getDLCInventory().addPurchaseInfo(purchaseInfo)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Brings the game's task to the front after a license success, since the user may still be in
     * the store client.
     */
    private fun moveGameToFront() {
        activity?.let { currentActivity ->
            val taskId = currentActivity.taskId
            val am = currentActivity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            am.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_WITH_HOME)
        }
    }

    /**
     * Shows each service's own icon and label so the user can pick a region.
     */
    private fun showLicenseChooserDialog() {
        runOnMain {
            val cnIconTitle = TapIconTitle(cnIabService.drawable, cnIabService.label)
            val globalIconTitle = TapIconTitle(globalIabService.drawable, globalIabService.label)
            licenseChooserDialog = UIUtil.showLicenseChooserDialog(
                activity,
                dialogClickListener,
                cnIconTitle,
                globalIconTitle
            )
        }
    }

    /**
     * Registers the receiver only once; on API 33 and above a flag is required, and
     * RECEIVER_EXPORTED lets broadcasts from another app reach it.
     */
    private fun showLicenseCheckingDialog() {
        licenseCheckingDialog = UIUtil.showLicenseCheckingDialog(activity)
        if (!hasReceiverRegistered) {
            val currentActivity = activity
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                currentActivity?.registerReceiver(
                    licenseReceiver,
                    receiverFilter,
                    Context.RECEIVER_EXPORTED
                )
            } else {
                currentActivity?.registerReceiver(licenseReceiver, receiverFilter)
            }
            hasReceiverRegistered = true
        }
    }

    /**
     * needNotifyUser is true only on the intent path; the other callers rely on
     * checkLicenseInternal having already reported success.
     */
    private fun notifyLicenseResult(licensed: Boolean, needNotifyUser: Boolean) {
        hasLicensed.set(licensed)
        if (licensed) {
            if (needNotifyUser) {
                LicenseTracker.trackSuccess(
                    "checkLicense",
                    currentLicenseSessionId,
                    mapOf("license_type" to "tap_license")
                )
                TapLicenseInternal.notifyLicenseSuccess("license success")
            }
            runOnMain {
                hideLicenseCheckingDialog()
                moveGameToFront()
                finishLicenseCheck(activity)
            }
        } else {
            runOnMain {
                hideLicenseCheckingDialog()
                // Shows a new not-licensed dialog only when none is showing.
                if (noLicenseDialog == null || noLicenseDialog?.isShowing != true)
                    noLicenseDialog = UIUtil.showNotLicensedDialog(activity, dialogClickListener)
            }
        }
    }

    /**
     * Connects to the service, then asks it for the license; if the service is not installed it
     * returns without calling the callback. The callback hears the result before the side effects
     * run: an unlicensed, non-silent answer opens the store and the waiting dialog, and a licensed
     * answer tracks success, finishes, notifies and destroys the service.
     */
    internal fun checkLicenseInternal(
        service: AbsIabService,
        silence: Boolean = false,
        callback: TapTapCallback<Boolean>? = null
    ) {
        if (!service.hasInstalled) {
            return
        }
        TapLogger.logi(
            "TapLicense",
            "start checkLicenseInternal: service=$service, silence=$silence"
        )
        // Set before connecting, so the re-checks and the intent path that follow target this
        // service's region.
        isCheckingCNLicense = service is CNIabService
        var isLicensed = false
        try {
            service.connect(object : TapTapCallback<Boolean> {
                override fun onSuccess(result: Boolean) {
                    service.checkLicense(object : TapTapCallback<Boolean> {
                        override fun onSuccess(result: Boolean) {
                            isLicensed = result
                            callback?.onSuccess(isLicensed)
                            TapLogger.logi(
                                "TapLicense",
                                "checkLicenseInternal result: success=$result, " +
                                        "service=$service, licensed=$isLicensed"
                            )
                            if (!isLicensed && !silence) {
                                // 没有授权
                                runOnMain {
                                    service.openTapTap()
                                    showLicenseCheckingDialog()
                                }
                            } else {
                                if (isLicensed) {
                                    LicenseTracker.trackSuccess(
                                        "checkLicense",
                                        currentLicenseSessionId,
                                        mapOf("license_type" to "tap_license")
                                    )
                                    finishLicenseCheck(activity)
                                    TapLicenseInternal.notifyLicenseSuccess("licensed")
                                    service.destroy()
                                }
                            }
                        }

                        override fun onFail(exception: TapTapException) {
                            // aidl服务不可用
                            TapLogger.logi(
                                "TapLicense",
                                "checkLicenseInternal aidl service failed, so try startActivityForResult"
                            )
                            // Saves the call's context so the intent result can complete it in
                            // place of the bound call.
                            isLicenseResultFromCheckLicenseInternal = true
                            pendingLicenseCheckCallback = callback
                            pendingLicenseCheckSilence = silence
                            pendingLicenseCheckService = service
                            runOnMain {
                                checkLicenseWithIntent(getLicenseCheckIntent())
                            }
                        }
                    })
                }

                override fun onFail(exception: TapTapException) {

                }
            })
        } catch (e: Throwable) {
            callback?.onFail(TapTapException("checkLicenseInternal failed: cause=${e.message}"))
            TapLogger.loge(
                "TapLicense",
                "checkLicenseInternal failed: cause=${e.message}",

                e
            )
            LicenseTracker.trackFail(
                "checkLicense",
                currentLicenseSessionId,
                mapOf("license_type" to "tap_license"),
                -1,
                e.message
            )
        }
    }

    /**
     * If an intent was launched but the fragment resumed without stopping or getting a result,
     * sends it once more.
     */
    override fun onResume() {
        super.onResume()
        TapLogger.logi("TapLicense", "LicenseFragment Resume ")
        if (cachedResultIntent != null && cachedResultRequestCode >= 0) {
            retryCachedStartActivityForResultOnce()
        }
    }

    private fun retryCachedStartActivityForResultOnce() {
        if (hasRetriedCachedResult) {
            return
        }
        val intent = cachedResultIntent ?: return
        val requestCode = cachedResultRequestCode
        // Skips the retry when the fragment is detached, since startActivityForResult needs an
        // attached fragment.
        if (requestCode < 0 || !isAdded) {
            return
        }
        hasRetriedCachedResult = true
        TapLogger.logw(
            "TapLicense",
            "Fragment onResume with SENT, retry startActivityForResult once requestCode=$requestCode"
        )
        try {
            startActivityForResult(intent, requestCode)
        } catch (e: Throwable) {
            TapLogger.loge("TapLicense", "retry startActivityForResult failed", e)
            clearCachedResult()
            // After a failed retry the state is reset to idle, so resume re-checks are allowed
            // again.
            activityResultStatus = 0
        }
    }
}
