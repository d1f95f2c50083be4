/*
 * Controls a playback through its native handle. Properties read and write native state on every
 * access, and pause, resume and step drive playback directly.
 */
package com.lorvonex.sdk.sensordatasource

import com.lorvonex.sdk.sensordatasource.enums.EDataType
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

class Playback private constructor(address: Long) : GemNativeObj(address) {
    val state: EPlayingStatus get() = EnumHelp.fromInt<EPlayingStatus>(nGetState())
    /**
     * The setter passes the value straight to native code. Nothing here clamps it to
     * minSpeedMultiplier or maxSpeedMultiplier.
     */
    var speedMultiplier
        get() = speedMultiplier()
        set(value) = nSetSpeedMultiplier(value)
    val maxSpeedMultiplier: Float
        get() = maxSpeedMultiplier()
    val minSpeedMultiplier: Float
        get() = minSpeedMultiplier()
    /**
     * Passes the enum's integer value and returns whatever SenseData native code produces for that
     * type.
     */
    fun getLatestData(dataType: EDataType): SenseData = nGetLatestData(dataType.value)

    /** current playback position (approximated by the most recent data) */
    var currentPosition 
        get() = currentPosition(address)
        set(value) = nSetCurrentPosition(address,value)

    /** Total duration of the playback. */
    val duration: Long
        get() = duration()

    /**
     * Unlike the other natives, the position getter and setter take the object's address
     * explicitly.
     */
    private external fun currentPosition(address: Long):Long
    private external fun nGetLatestData(dataType: Int): SenseData
    private external fun nSetSpeedMultiplier(speedMultiplier: Float)
    private external fun nGetState(): Int
    private external fun nSetCurrentPosition(address: Long,timeMS: Long)
    private external fun speedMultiplier(): Float
    private external fun duration(): Long
    private external fun maxSpeedMultiplier(): Float
    private external fun minSpeedMultiplier(): Float
    /**
     * pause and resume return an Int status from native code, while step returns nothing.
     */
    external fun pause(): Int
    external fun resume(): Int
    external fun step()
    override external fun releaseNative(address: Long)
}
