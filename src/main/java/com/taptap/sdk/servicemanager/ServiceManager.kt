/*
 * Lookups are keyed by the interface's Class and guarded by the map's lock, so concurrent first
 * calls load only once; an interface with no listed implementation caches an empty list, and
 * getService then returns null.
 */
package com.taptap.sdk.servicemanager

import java.util.ServiceLoader

/**
 * Finds the implementations of a service interface that the modules list under
 * META-INF/services. Each implementation is created once.
 */
object ServiceManager {
    private val services = mutableMapOf<Class<*>, List<Any>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> getServices(clazz: Class<T>): List<T> = synchronized(services) {
        services.getOrPut(clazz) { ServiceLoader.load(clazz, clazz.classLoader).toList() as List<Any> } as List<T>
    }

    fun <T> getService(clazz: Class<T>): T? = getServices(clazz).firstOrNull()
}
