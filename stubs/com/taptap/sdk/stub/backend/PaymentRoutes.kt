package com.taptap.sdk.stub.backend

/** The backend's payment requests. */
internal object PaymentRoutes {
    fun install(backend: StoreBackend) {
    }

    fun reset() {
    }
}
