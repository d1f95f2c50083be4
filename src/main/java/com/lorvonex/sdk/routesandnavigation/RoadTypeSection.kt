/*
 * Mutable native-backed record pairing a start distance with a road type. Both properties read and
 * write native state directly through external getters and setters. The type getter converts the
 * native Int into an ERoadType.
 */
package com.lorvonex.sdk.routesandnavigation

import android.util.Log
import com.lorvonex.sdk.util.GemNativeObj

class RoadTypeSection: GemNativeObj {
    constructor() : super()
    private constructor(address: Long) : super(address)

    private external fun nSetStartDistanceM(value: Int)
    private external fun startDistanceM(): Int
    private external fun nSetType(value: Int)
    private external fun nType(): Int
    override external fun nativeAlloc(): Long
    override external fun releaseNative(address: Long)

    var startDistanceM: Int
        get() = startDistanceM()
        set(value) = nSetStartDistanceM(value)
    var type: ERoadType
        get() {
            val value = nType()
            val result: ERoadType? = try {
                // Matches the native Int against each constant's toString() parsed as Int; a
                // failure is logged and the !! below throws NullPointerException.
                ERoadType.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${ERoadType::class}, value: $value  !!")
                null
            }
            return result!!
        }
        set(value) = nSetType(value.value)
}
