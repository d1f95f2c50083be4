package com.lorvonex.androidsphere.androidauto.surface

/**
 * Annotation class for marking some fields or method as unsupported for use in third party
 * applications.
 */
@Retention(
    AnnotationRetention.RUNTIME
)
/**
 * Retained at runtime so the marking can be read through reflection.
 */
annotation class UnsupportedAppUsage
