/*
 * Scope for data store work on the IO dispatcher; SupervisorJob keeps one failing child from
 * cancelling others.
 */
@file:JvmName("RelationLiteDataStoreKt")

package com.taptap.sdk.relation.lite.internal.datastore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

val dataStoreScope: CoroutineScope =
    CoroutineScope(Dispatchers.IO + SupervisorJob())
