/*
 * Names a service class, its methods and their parameters for the engine. Runtime retention keeps
 * the names readable through reflection.
 */
package com.taptap.sdk.kit.internal.enginebridge.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class EngineBridgeService(val value: String)

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class EngineBridgeMethod(val value: String)

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class EngineBridgeParams(val value: String)
