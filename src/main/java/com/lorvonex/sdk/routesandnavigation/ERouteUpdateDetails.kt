package com.lorvonex.sdk.routesandnavigation

/** Marks an Int that holds the reason a route was recalculated, as the native engine passes it. */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER)
annotation class ERouteUpdateDetails
