package com.taptap.sdk.servicemanager.utils

/**
 * Referenced by modules so that the service manager is loaded before their first look-up; the
 * services themselves are listed under META-INF/services.
 */
object ServiceManagerComponent
