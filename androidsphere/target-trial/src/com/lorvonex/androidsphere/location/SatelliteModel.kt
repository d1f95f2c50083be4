package com.lorvonex.androidsphere.location

/**
 * Per-satellite signal value, truncated to an integer, and whether it was used in the fix.
 */
data class SatelliteModel(
    var satelliteSnrValue: Int = 0,
    var isInUse: Boolean = false
)
