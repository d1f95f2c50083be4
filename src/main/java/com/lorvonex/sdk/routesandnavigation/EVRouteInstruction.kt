package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Describes the current level of an electric car's battery at a route instruction
 * and has information about charge stops located along a route.
 *
 * A new instance of an <seealso cref="EVRouteInstruction"/> object can't be created in the user code
 */
class EVRouteInstruction : GemNativeObj {
    /**
     * Constructors are private, so instances come only from native code.
     */
    private constructor(address: Long) : super(address)
    private constructor(address: Long, isRef: Boolean) : super(address, isRef)

    /**
     * Returns a current level of battery charge at the point when vehicle starts manoeuvring to next instruction.
     */
    val beginSoC: Float
        get() = beginSoC()

    /**
     * Returns a current level of battery charge at the point when vehicle finished manoeuvring to next instruction.
     */
    val endSoC: Float
        get() = endSoC()

    /**
     * Gets charging time, in seconds.
     * If zero, no charging happens in this stop.
     */
    val chargingTime: Int
        get() = chargingTime()

    /**
     * Tests whether the stop is a charging stop (true) or not.
     */
    val isChargeStop: Boolean
        get() = isChargingStop()

    /**
     * Returns a current level of battery charge at the point when vehicle starts manoeuvring to next instruction.
     */
    private external fun beginSoC(): Float

    /**
     * Returns a current level of battery charge at the point when vehicle finished manoeuvring to next instruction.
     */
    private external fun endSoC(): Float

    /**
     * Gets charging time, in seconds.
     * If zero, no charging happens in this stop.
     */
    private external fun chargingTime(): Int

    /**
     * Tests whether the stop is a charging stop (true) or not.
     */
    private external fun isChargingStop(): Boolean
    /**
     * isChargeStop reads the native isChargingStop. External functions are bound by name, so
     * renaming one breaks the native link unless the native side changes too.
     */
    override external fun releaseNative(address: Long)
}
