/*
 * PaymentManager routes payment requests to registered IPayment providers by looking up a
 * lowercased method name in a method-to-provider map, and falls back to the "generic" provider
 * when needed. init registers providers found through ServiceManager, restores the saved map from
 * shared preferences (or uses the defaults), then fetches a fresh map in the background and saves
 * it. Both public pay overloads first obtain a transaction from the server, by creating a trade or
 * by querying pay info, and then hand off to the private pay. The private pay checks core
 * initialization, runs the provider's processPayment unless the transaction is already SUCCESS,
 * confirms with the server and maps the confirmed status to a result. Every listener callback is
 * posted with MainScope().launch, and each failure path goes through transactionFailed.
 */
package com.taptap.payment.core.payments

import android.app.Activity
import android.content.Context
import com.taptap.payment.core.api.TapTapPaymentListener
import com.taptap.payment.core.api.bean.TapTapPayInfoBean
import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.initializer.TapPaymentCoreStarter
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.bean.PaymentConfigBean.ProviderInfo
import com.taptap.payment.core.net.impl.PaymentNetProxy
import com.taptap.payment.core.utils.SharedPreferencesHelper
import com.taptap.payment.core.utils.paymentScope
import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.bean.PaymentMethodAvailability
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.track.TapPaymentTechnologyTrack as Track
import com.taptap.payment.protocol.utils.report
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.exception.TapSdkNotInitializedException
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.servicemanager.ServiceManager
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonElement

object PaymentManager {
    const val TAG = "PaymentManager"
    /**
     * Shared-preferences key for the JSON form of methodToProviderMap; getPaymentConfig writes it
     * and init reads it.
     */
    const val METHOD_TO_PROVIDER_KEY = "methodToProviderKey"
    /**
     * Keyed by getProvider(); registering another provider with the same name replaces the earlier
     * entry.
     */
    internal val paymentProviders = mutableMapOf<String, IPayment>()
    /**
     * Gets a name appended on every registerPayment call, in order, and keeps duplicates.
     */
    private val providerNameList = mutableListOf<String>()
    /**
     * Resolves the provider name from the lowercased method, and uses "generic" when the method is
     * not in the map or its config is generic. With the default map, "UPI" becomes "upi", whose
     * config is generic, so it resolves to "generic", while "PayPal" resolves to "braintree". On a
     * miss it reports onFailure itself before returning null, so callers only return a failure and
     * do not notify again.
     */
    private fun findProvider(method: String, listener: TapTapPaymentListener): IPayment? {
        val paymentMethodConfig = methodToProviderMap[method.lowercase()]
        val provider = if (paymentMethodConfig == null || paymentMethodConfig.isGeneric) {
            "generic"
        } else {
            paymentMethodConfig.provider
        }
        // "generic" is registered in the object's init block, so this check mostly catches named
        // providers that ServiceManager did not supply.
        if (paymentProviders[provider] == null) {
            transactionFailed(
                listener, null, "Unsupported method: $method", PaymentException(
                    ErrorCode.NOT_SUPPORT_PAYMENT, "Unsupported method: $method"
                )
            )
            return null
        }
        return paymentProviders[provider]
    }

    /**
     * Read by pay calls and replaced from an IO coroutine in getPaymentConfig. It is always
     * swapped as a whole map and never changed in place, so readers see either the old map or the
     * new one.
     */
    @Volatile
    internal var methodToProviderMap: Map<String, ProviderInfo> = getDefaultMethodMap()

    /**
     * Builds a new map on each call. Only "upi" and "netbanking" are flagged true, so findProvider
     * sends them to "generic" rather than to "razer_gold".
     */
    private fun getDefaultMethodMap() = HashMap<String, ProviderInfo>().apply {
        put("alipay_cn", ProviderInfo("alipay_plus", false))
        put("boost", ProviderInfo("alipay_plus", false))
        put("dana", ProviderInfo("alipay_plus", false))
        put("gcash", ProviderInfo("alipay_plus", false))
        put("grabpay_my", ProviderInfo("alipay_plus", false))
        put("grabpay_ph", ProviderInfo("alipay_plus", false))
        put("grabpay_sg", ProviderInfo("alipay_plus", false))
        put("maya", ProviderInfo("alipay_plus", false))
        put("ovo", ProviderInfo("alipay_plus", false))
        put("paynow", ProviderInfo("alipay_plus", false))
        put("qris", ProviderInfo("alipay_plus", false))
        put("tng", ProviderInfo("alipay_plus", false))
        put("rabbit_line_pay", ProviderInfo("alipay_plus", false))
        put("truemoney", ProviderInfo("alipay_plus", false))
        put("stripe", ProviderInfo("stripe", false))
        put("stripe_card", ProviderInfo("stripe", false))
        put("paypal", ProviderInfo("braintree", false))
        put("wechat_pay_app", ProviderInfo("wechat_pay", false))
        put("alipay_cn_app", ProviderInfo("alipay_cn", false))
        put("alipay_cn_wap", ProviderInfo("alipay_cn", false))
        put("upi", ProviderInfo("razer_gold", true))
        put("netbanking", ProviderInfo("razer_gold", true))
    }

    /**
     * Empty until init stores the caller's context. The weak reference means a collected context
     * makes getPaymentConfig skip saving.
     */
    private var context: WeakReference<Context> = WeakReference<Context>(null)
    /**
     * Runs on first access to the object, so the generic provider exists even before init(). A
     * ServiceManager provider that reports "generic" would replace it.
     */
    init {
        registerPayment(GenericPayment())
    }

    /**
     * Registers the discovered providers before the map is used, then sets the map from the saved
     * JSON or from the defaults.
     */
    fun init(context: Context) {
        ServiceManager.getServices(IPayment::class.java).forEach { payment: IPayment ->
            registerPayment(payment)
        }
        PaymentManager.context = WeakReference(context)
        // A missing, empty or unparseable saved string all become null, which selects the default
        // map below.
        val initConfig =
            SharedPreferencesHelper.getString(context, METHOD_TO_PROVIDER_KEY, null).let { json ->
                if (json.isNullOrEmpty()) {
                    null
                } else {
                    try {
                        TapJson.json.decodeFromString<Map<String, ProviderInfo>?>(json)
                    } catch (ex: Exception) {
                        TapLogger.loge("TapJson", throwable = ex)
                        null
                    }
                }
            }
        methodToProviderMap = initConfig ?: getDefaultMethodMap()
        // Fetched after the saved map is set, so the fresh one is not overwritten by it.
        getPaymentConfig()
    }

    /**
     * Runs asynchronously on paymentScope with the IO dispatcher. Only a successful response
     * replaces the map and saves it; on failure the current map stays in use.
     */
    private fun getPaymentConfig() {
        paymentScope.launch(Dispatchers.IO) {
            PaymentNetProxy.getPaymentConfig().onSuccess { result ->
                methodToProviderMap = result.methods

                // If the context is gone, the new map is still used in memory but is not saved for
                // the next start.
                if (context.get() != null) {
                    SharedPreferencesHelper.putStringWithApplying(
                        context = context.get()!!,
                        key = METHOD_TO_PROVIDER_KEY,
                        value = try {
                            TapJson.json.encodeToString(result.methods)
                        } catch (ex: Exception) {
                            TapLogger.loge("TapJson", throwable = ex)
                            null
                        }
                    )
                }
            }
        }
    }

    /**
     * Passes each returned params entry to the registered provider with the same name. Names with
     * no registered provider are ignored, and a null result counts as an empty list.
     */
    private fun getProviderParams() {
        paymentScope.launch(Dispatchers.IO) {
            PaymentNetProxy.getProviderParams().onSuccess { result ->
                val providerList: List<ProviderParamsListBean.ProviderParamsBean> = result?.list ?: emptyList()
                providerList.forEach { providerParams ->
                    paymentProviders[providerParams.provider]?.setParams(providerParams.params)
                }
            }
        }
    }

    /**
     * 注册支付
     */
    fun registerPayment(payment: IPayment) {
        // The name is added to the list even when the map entry is only being replaced.
        paymentProviders[payment.getProvider()] = payment
        providerNameList.add(payment.getProvider())
    }


    /**
     * 创单并支付
     */
    suspend fun pay(payInfo: TapTapPayInfoBean, listener: TapTapPaymentListener): Result<TapTapTransaction> {
        // Creates a trade and then pays: resolve the provider, start duration tracking, create the
        // trade with the provider's creation params, post onCreated, then delegate to the private
        // pay.
        val payment = findProvider(payInfo.method, listener)
        if (null == payment) {
            return Result.failure(
                PaymentException(
                    ErrorCode.NOT_SUPPORT_PAYMENT, "Unsupported method: ${payInfo.method}"
                )
            )
        }
        Track.PaymentDuration.startWithPaymentMethod(
            payInfo.method.lowercase(),
            payment.getProvider(),
            payInfo.referenceOrderId
        )

        // This catches throwables raised outside the private pay's own try, such as from
        // preparePayment. The listener gets a null transaction, and the returned failure carries
        // the original throwable, not the wrapped PaymentException.
        try {
            Track.PaymentDuration.createOrderStartTime()
            val createTradeRequestBean = CreateTradeRequestBean(
                payParams = payInfo, tradePaymentParams = payment.getTradeCreationParams()
            )
            val createTradeResult = PaymentNetProxy.createTrade(createTradeRequestBean)
            val bean = createTradeResult.getOrNull()
            // A failed request, a missing body and a body without a transaction all end here. The
            // message includes the network exception when there is one.
            if (bean?.transaction == null) {
                val paymentException = PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    "Create Transaction Failed ${createTradeResult.exceptionOrNull()}"
                )
                transactionFailed(listener, null, "Create Transaction Failed", paymentException)
                return Result.failure(paymentException)
            }

            val transaction: TapTapTransaction = bean.transaction!!
            // Posted to the main scope and not awaited, so onCreated may run after later steps
            // have started.
            MainScope().launch { listener.onCreated(transaction)}
            Track.PaymentDuration.setTransactionId(transaction.transactionId)
            val providerParams = bean.providerParams
            return pay(transaction, providerParams, payInfo, listener)
        } catch (t: Throwable) {
            val throwable = PaymentException(ErrorCode.PAYMENT_FAILED, "Payment Failed $t")
            transactionFailed(listener, null, "Payment Failed", throwable)
            return Result.failure(t)
        }
    }


    /**
     * 查询支付信息并支付
     */
    suspend fun pay(
        activity: Activity,
        queryInfoRequestBean: TapTapQueryInfoRequestBean,
        listener: TapTapPaymentListener,
    ): Result<TapTapTransaction> {
        // A null method becomes "", which is not in the map, so it resolves to the "generic"
        // provider.
        val payment: IPayment? = findProvider(queryInfoRequestBean.method ?: "", listener)
        if (null == payment) {
            return Result.failure(
                PaymentException(
                    ErrorCode.NOT_SUPPORT_PAYMENT,
                    "Unsupported method: ${queryInfoRequestBean.method}"
                )
            )
        }

        // This sets a field on the caller's request bean before the query is sent.
        queryInfoRequestBean.tradePaymentParams = payment.getTradeCreationParams()
        // This overload has no try/catch around its network steps, unlike the other pay overload.
        val response = PaymentNetProxy.queryPayInfo(queryInfoRequestBean)
        val queryPayInfoResult = response.getOrNull()
        if (queryPayInfoResult?.transaction == null) {
            val throwable = PaymentException(
                ErrorCode.PAYMENT_FAILED, "Query Transaction Failed ${response.exceptionOrNull()}"
            )
            transactionFailed(listener, null, "Query Transaction Failed", throwable)
            return Result.failure(throwable)
        }

        val transaction: TapTapTransaction = queryPayInfoResult.transaction!!
        // The method and the price are both needed to build the pay info below, so a transaction
        // missing either fails here.
        if (transaction.method == null || transaction.price == null) {
            val paymentException =
                PaymentException(ErrorCode.PAYMENT_FAILED, "Transaction method or price is null")
            transactionFailed(
                listener, null, "Transaction method or price is null", paymentException
            )
            return Result.failure(paymentException)
        }

        // 由交易信息构造支付参数
        val piBean = TapTapPayInfoBean(
            activity = activity,
            referenceOrderId = transaction.referenceOrderId,
            businessType = transaction.businessType ?: PaymentBusinessType.DEFAULT,
            method = transaction.method!!.method,
            methodType = transaction.method!!.type ?: PaymentMethodBean.Type.CHECKOUT_PAYMENT,
            methodParams = queryInfoRequestBean.methodParams,
            price = transaction.price!!,
            description = transaction.description,
            extra = transaction.extra
        )

        // The provider is resolved again in the private pay from the transaction's method, which
        // may differ from the method that was queried.
        return pay(transaction, response.getOrNull()?.providerParams, piBean, listener)
    }

    /**
     * Shared second half of both pay overloads. It runs the provider step when needed, then always
     * confirms with the server before reporting success.
     */
    private suspend fun pay(
        transaction: TapTapTransaction,
        providerParams: JsonElement?,
        reference: TapTapPayInfoBean,
        listener: TapTapPaymentListener,
    ): Result<TapTapTransaction> {

        // Checked before any provider is touched. The failure is reported, logged and sent to the
        // listener with the transaction attached.
        if (!TapPaymentCoreStarter.hasInit()) {
            val throwable = TapSdkNotInitializedException("TapPaymentCoreStarter not init")
            report(throwable)
            TapLogger.loge(TAG, "TapPaymentCoreStarter not init", throwable)
            val e = PaymentException(ErrorCode.PAYMENT_FAILED, "TapPaymentCoreStarter not init")
            transactionFailed(listener, transaction, "TapPaymentCoreStarter not init", e)
            return Result.failure(e)
        }
        // Every registered provider receives the activity, not only the one chosen for this
        // payment.
        registerActivity(reference.activity)

        // If this fails, findProvider has already notified the listener.
        val payment: IPayment = findProvider(reference.method, listener)
            ?: return Result.failure(PaymentException(ErrorCode.NOT_SUPPORT_PAYMENT, "Unsupported method: ${reference.method}"))

        // This call is outside the try below, so anything it throws reaches the caller.
        payment.preparePayment()

        try {
            // A transaction that is already SUCCESS skips provider processing and goes straight to
            // confirmation.
            if (transaction.status != TapTapTransaction.TransactionState.SUCCESS) {
                MainScope().launch {
                    listener.onProcess(transaction)
                }

                val processPaymentParamsBean = ProcessPaymentParamsBean(
                    method = reference.method,
                    methodType = reference.methodType,
                    methodParams = reference.methodParams,
                    providerParams = providerParams
                )

                val result = payment.processPayment(transaction, processPaymentParamsBean)
                // A PaymentException is passed to the listener as it is, and any other error is
                // wrapped. The returned Result keeps the original throwable.
                result.exceptionOrNull()?.let { throwable ->
                    val e = if (throwable is PaymentException) throwable else PaymentException(ErrorCode.PAYMENT_FAILED, "Process Payment Failed $throwable")
                    transactionFailed(listener, transaction, "Process Payment Failed", e)
                    return Result.failure(throwable)
                }
            }

            // 确认购买
            Track.PaymentDuration.confirmPurchaseRequestTime()
            // Confirmation runs after processing, or directly for an already-paid transaction, and
            // the server's status decides the outcome.
            val confirmTransactionResult = PaymentNetProxy.confirmPaid(null, transaction.transactionId, reference.referenceOrderId)
            confirmTransactionResult.exceptionOrNull()?.let { throwable ->
                val e = PaymentException(ErrorCode.PAYMENT_FAILED, "Confirm Transaction Failed $throwable")
                transactionFailed(listener, transaction, "Confirm Transaction Failed", e)
                return Result.failure(throwable)
            }

            val confirmTransaction = confirmTransactionResult.getOrNull()
            // A null confirmation body maps to UNKNOWN and ends in the else branch.
            when (confirmTransaction?.status ?: TapTapTransaction.TransactionState.UNKNOWN) {
                TapTapTransaction.TransactionState.SUCCESS -> {
                    Track.PaymentDuration.succeed()
                    MainScope().launch {
                        listener.onSuccess(confirmTransaction!!)
                    }
                    return Result.success(confirmTransaction!!)
                }

                // A trade that the server still reports as PROCESSING counts as a failure. The
                // listener receives the confirmed transaction.
                TapTapTransaction.TransactionState.PROCESSING -> {
                    val e =
                        PaymentException(ErrorCode.PAYMENT_FAILED, "Trade is not paid")
                    transactionFailed(listener, confirmTransaction, "Trade is not paid", e)
                    return Result.failure(PaymentException(ErrorCode.PAYMENT_FAILED, "Trade is not paid"))
                }

                else -> {
                    val e = PaymentException(
                        ErrorCode.PAYMENT_FAILED,
                        "Confirm Transaction status error, status:${confirmTransaction?.status?.code}"
                    )
                    transactionFailed(listener, confirmTransaction, "Confirm Transaction status error", e)
                    return Result.failure(PaymentException(ErrorCode.PAYMENT_FAILED, "Confirm Transaction status error, status:${confirmTransaction?.status?.code}"))
                }
            }
        } catch (t: Throwable) {
            // The listener gets a null transaction here even when one had already been created.
            transactionFailed(
                listener, null, "Payment Failed", PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    "Payment Failed $t"
                )
            )
            return Result.failure(t)
        }
    }

    /**
     * Every registered provider is given the activity each time a payment runs.
     */
    private fun registerActivity(activity: Activity) {
        paymentProviders.forEach { (_, v) ->
            v.register(activity)
        }
    }

    /**
     * the call back
     *
     * @param listener TapTapPaymentListener
     * @param errorMsg String
     * @param e PaymentException
     */
    private fun transactionFailed(
        listener: TapTapPaymentListener,
        transaction: TapTapTransaction?,
        errorMsg: String,
        e: PaymentException
    ) {
        // errorMsg is joined to the text with no separator. For example, "Payment Failed" with
        // transaction id 42 logs "Payment Failedtransaction = 42".
        TapLogger.loge(TAG, "${errorMsg}transaction = ${transaction?.transactionId}", e)
        Track.PaymentDuration.error("$errorMsg transactionId ${transaction?.transactionId}", e)
        // The failure callback is posted without waiting, so callers return their Result before
        // onFailure may have run.
        MainScope().launch {
            listener.onFailure(transaction, e)
        }

    }
    /**
     * Refresh the payment providers for new methods
     */
    fun refreshConfig() {
        // Both requests run as separate coroutines, so they finish in no fixed order.
        getPaymentConfig()
        getProviderParams()
    }

    /**
     * 支付方式可用性检查
     * @param method 支付方式
     * @return 可用性
     */
    fun checkPaymentMethodAvailability(method: String): PaymentMethodAvailability {
        // Unlike findProvider, there is no generic fallback here. An unmapped method, or a
        // provider that is not registered, returns UNSUPPORTED, and "upi" is checked against
        // "razer_gold" rather than "generic".
        val paymentMethodConfig = methodToProviderMap.get(method.lowercase())
        val provider = paymentMethodConfig?.provider
        val payment =
            provider?.let { paymentProviders[it] } ?: return PaymentMethodAvailability.Unavailable(
                PaymentMethodAvailability.Reason.UNSUPPORTED
            )
        // The provider receives the method exactly as given, not lowercased.
        return payment.checkPaymentMethodAvailability(method)
    }
}
