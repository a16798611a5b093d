package com.taptap.sdk.stub.backend

/** The backend's profile requests. */
internal object ProfileRoutes {
    fun install(backend: StoreBackend) {
    }

    fun reset() {
    }
}
