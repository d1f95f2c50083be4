package com.lorvonex.sdk.routesandnavigation

/** Marks an Int that holds a GemError code reported by navigation, as the native engine passes it. */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER)
annotation class ENavigationError
