/*
 * Binds to a billing service exported by another app and asks it whether the calling app is
 * licensed. Construction reads that app's package info once. It keeps the icon and optional label,
 * and accepts the app only when the SHA-1 fingerprint of its first signing certificate matches
 * IAB_SHA1_CERT. Callers call connect, wait for it to report true, and then call checkLicense;
 * destroy releases the binding.
 */
package com.taptap.sdk.license.billingservice

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.IBinder
import android.text.TextUtils
import androidx.annotation.RequiresApi
import com.play.taptap.service.ICallback
import com.play.taptap.service.IInAppBillingService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapSdkException
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.license.extensions.byte2HexFormatted
import com.taptap.sdk.license.extensions.runOnMain
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateEncodingException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import kotlinx.coroutines.Job

/**
 * With a null activity nothing is read or bound, so hasInstalled and signatureVerified stay false.
 */
abstract class AbsIabService(private val activity: Activity?) {

    companion object {
        /**
         * Meta-data key whose value, when present, becomes label.
         */
        const val SDK_LABEL = "taptap_sdk_label"
        /**
         * Compared exactly, after trimming, with the output of byte2HexFormatted, so both must use
         * this colon-separated uppercase form.
         */
        const val IAB_SHA1_CERT = "A9:99:C3:23:96:07:DC:BC:9C:7A:2B:49:52:4B:27:BA:14:BA:21:D5"
        /**
         * Class part of the ComponentName that connect binds to.
         */
        const val TAP_IN_APP_BILLING_SERVICE_PACKAGE = "com.play.taptap.service.InAppBillingService"
    }

    /**
     * Called from init while the base class is being constructed, so an override must not rely on
     * properties that the subclass constructor sets.
     */
    abstract fun getPackageName(): String
    abstract fun openTapTap()

    private var connection: ServiceConnection? = null
    private var billingService: IInAppBillingService? = null
    private var packageManager: PackageManager? = null
    private var signatureVerified = false
    /**
     * Mirrors signatureVerified when the package is found, so a wrongly signed app counts as
     * absent.
     */
    var hasInstalled = false
    var label: String? = null
    var drawable: Drawable? = null


    init {
        packageManager = activity?.packageManager
        runCatching {
            packageManager?.getPackageInfo(
                getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES
                        or PackageManager.GET_META_DATA
            )?.run {
                drawable = applicationInfo?.loadIcon(packageManager)
                if (applicationInfo?.metaData?.containsKey(SDK_LABEL) == true) {
                    // Kotlin's toString on null gives "null", and that text becomes the label when
                    // the stored value is not a CharSequence.
                    label = applicationInfo?.metaData?.getCharSequence(SDK_LABEL).toString()
                }
                signatureVerified = signatureRight(this)
                if (!signatureVerified) {
                    TapLogger.loge("IabServiceError", "${getPackageName()} sign error !")
                }
                hasInstalled = signatureVerified
            } ?: kotlin.run {
                hasInstalled = false
            }
        }.onFailure {
            hasInstalled = false
            it.printStackTrace()
        }
    }

    /**
     * Only the first content signer's certificate is hashed. A missing signer, a parse failure or
     * a digest failure yields false rather than an exception.
     */
    @RequiresApi(28)
    private fun signatureRight(info: PackageInfo): Boolean {
        val signers = info.signingInfo?.apkContentsSigners ?: return false
        if (signers.isEmpty()) {
            return false
        }

        // 获取发布者的证书
        val signBytes = signers[0].toByteArray()
        val input = ByteArrayInputStream(signBytes)

        var certificateFactory: CertificateFactory? = null
        try {
            certificateFactory = CertificateFactory.getInstance("X.509")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (certificateFactory == null) {
            return false
        }

        var certificate: X509Certificate? = null
        try {
            certificate = certificateFactory.generateCertificate(input) as X509Certificate
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (certificate == null) {
            return false
        }

        var hexString: String? = null
        try {
            val publicKey = MessageDigest.getInstance("SHA1").digest(certificate.encoded)
            hexString = byte2HexFormatted(publicKey)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: CertificateEncodingException) {
            e.printStackTrace()
        }

        if (TextUtils.isEmpty(hexString)) {
            return false
        }

        // trim removes edge characters at or below space, and the match is case-sensitive.
        return TextUtils.equals(hexString?.trim { it <= ' ' }, IAB_SHA1_CERT)
    }

    /**
     * Without a connected service it fails at once through onFail.
     */
    fun checkLicense(callback: TapTapCallback<Boolean>) {
        if (billingService == null) {
            callback.onFail(TapTapException("connect fail or invalid state"))
            return
        }

        TapLogger.logi("TapLicense", "start checkLicense")

        // onResult is ignored. callback hears back only when the service calls onEnigmaCallback,
        // and a null parameter is verified as an empty string.
        billingService?.isAppLicensed(3, activity?.packageName, 0,
            object : ICallback.Stub() {
                override fun onResult(status: Int) {
                }

                override fun onEnigmaCallback(mParam: String?) {
                    LicenseValidateHelper.enigmaVerify(mParam ?: "", callback)
                }
            }
        )
    }

    /**
     * Results come only through onSuccess, never onFail. It reports true when already connected or
     * once onServiceConnected runs, and false on a bad signature or a refused bind.
     */
    fun connect(callback: TapTapCallback<Boolean>) {
        // After onServiceDisconnected, connection stays set while billingService is null, so this
        // check fails and the old binding is released before rebinding.
        if (connection != null && billingService != null) {
            callback.onSuccess(true)
            return
        }
        if (!signatureVerified) {
            TapLogger.logi("TapLicense", "billingService connect failed: sign error")
            callback.onSuccess(false)
            return
        }
        // A binding left by an earlier connect is released before binding again, so that destroy
        // has only the one below to release.
        connection?.let { activity?.unbindService(it) }
        connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                TapLogger.logi("TapLicense","billingService connected: name=$name, service=$service")
                billingService = IInAppBillingService.Stub.asInterface(service)
                callback.onSuccess(true)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                TapLogger.logi("TapLicense", "billingService disconnected: name=$name")
                billingService = null
            }
        }
        val intent = Intent()
        intent.setComponent(ComponentName(getPackageName(), TAP_IN_APP_BILLING_SERVICE_PACKAGE))

        runCatching {
            connection?.let {
                // A null activity gives a null isBound, which is handled as a refused bind.
                activity?.bindService(intent, it, Context.BIND_AUTO_CREATE).let { isBound ->
                    if (isBound != true) {
                        TapLogger.logi("TapLicense", "billingService connect failed: bind fail")
                        connection = null
                        callback.onSuccess(false)
                    }
                    return@runCatching
                }
            }
        }.onFailure {
            // Exceptions thrown by bindService reach the caller of connect as TapSdkException, not
            // through the callback.
            throw TapSdkException("billingService connect failed, ${getPackageName()}")
        }
    }

    /**
     * Does nothing when unbound. Clearing both fields makes checkLicense fail and lets a later
     * connect bind afresh. The release runs inside runOnMain, whose Job is returned.
     */
    fun destroy(): Job = runOnMain {
        connection?.let {
            activity?.unbindService(it)
            connection = null
            billingService = null
        }
    }
}
