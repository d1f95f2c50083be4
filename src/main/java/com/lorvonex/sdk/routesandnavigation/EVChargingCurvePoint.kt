package com.lorvonex.sdk.routesandnavigation

/**
 * A point on the charging curve. Each charging station charges cars according to a curve that describes how
 * power provided to the car depends on battery level.
 */
data class EVChargingCurvePoint(
    /**
     * Charging station power is constant during the charging process as defined in its supplier settings.
     * However, during fully autonomic charging, charging power begins being reduced at some point, when the battery level
     * is still considerably below 100%. This property is a battery level of the battery, in percent, during charging. when
     * the charging power reaches that point, starts being reduced, according to value of the <seealso cref="Power" /> property.
     */
    val soc: Float,

    /**
     * An allowed power that can be provided to the battery, in W, when the battery is
     * charged up to the level specified as a SoC on this point.
     */
    val power: Int
)
