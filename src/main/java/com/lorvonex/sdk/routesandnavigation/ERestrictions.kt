package com.lorvonex.sdk.routesandnavigation

/** Marks an Int that holds a bit mask of the restrictions in force, as the native engine passes it. */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER)
annotation class ERestrictions
