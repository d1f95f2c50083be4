/*
 * Carries four numeric summary values of a recording, which LogMetadata.metrics returns through
 * its native getter.
 */
package com.lorvonex.sdk.dashcam

/**
 * As a data class, instances with equal fields compare equal and can be copied.
 */
data class RecordMetrics(
    val distanceMeters: Double,
    val elevationGainMeters: Double,
    val avgSpeedMps: Double,
    val maxSpeedMps: Double
)
