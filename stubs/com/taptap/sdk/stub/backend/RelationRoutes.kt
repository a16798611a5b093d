package com.taptap.sdk.stub.backend

/** The backend's relation requests. */
internal object RelationRoutes {
    fun install(backend: StoreBackend) {
    }

    fun reset() {
    }
}
