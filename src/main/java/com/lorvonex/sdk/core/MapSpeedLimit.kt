package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Read-only view of a single speed-limit entry, such as those listed by
 * MapDetails.getCountrySpeedLimits. coverage and metricSystem are decoded from native Ints by
 * EnumHelp.fromInt. speedLimit stays a raw Int that should be read together with metricSystem.
 */
class MapSpeedLimit : GemNativeObj {
    /*
     *  PUBLIC MEMBERS AND PROPERTIES
     */

    val speedLimit: Int get() = speedLimit()

    val coverage: EMapSpeedLimitCoverage get() = EnumHelp.fromInt(coverage())

    val metricSystem: EUnitSystem get() = EnumHelp.fromInt(metricSystem())



    /*
    *  NATIVE FUNCTIONS AND INNER USE METHODS
    */

    constructor()
    private constructor(address: Long) : super(address)

    /* INTERNAL NATIVE METHODS */
    external override fun nativeAlloc(): Long

    external override fun releaseNative(address: Long)


    private external fun speedLimit(): Int
    private external fun coverage(): Int
    private external fun metricSystem(): Int
}
