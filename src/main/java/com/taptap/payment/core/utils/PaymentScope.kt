package com.taptap.payment.core.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The payment module's scope; PaymentCoroutineScope.init() replaces it at start-up. */
internal var paymentScope: PaymentCoroutineScope = PaymentCoroutineScope(Dispatchers.IO + SupervisorJob())
