package com.lorvonex.sdk.routesandnavigation

import android.util.Log
import com.lorvonex.sdk.util.GemNativeObj

/**
 * This class defines the info displayed on a road.
 */
class RoadInfo : GemNativeObj {
    /**
     * The public constructor allocates through nativeAlloc; the private one wraps an existing
     * native address.
     */
    constructor() : super()
    private constructor(address: Long) : super(address)

    private external fun nGetShieldType(): Int
    private external fun roadName(): String
    override external fun nativeAlloc(): Long
    override external fun releaseNative(address: Long)

    /**
     * [ERoadShieldType] The type of the road shield.
     */
    val shieldType: ERoadShieldType
        get() {
            val value = nGetShieldType()
            val result: ERoadShieldType? = try {
                // An unknown value is caught and logged here, and the !! below then throws
                // NullPointerException, so shieldType never returns null.
                ERoadShieldType.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${ERoadShieldType::class}, value: $value  !!")
                null
            }
            return result!!
        }

    /**
     * [String] The name of the road.
     */
    val roadName: String
        get() = roadName()
}
