/*
 * Exposes attitude readings from sense data retyped as Attitude: roll, pitch and yaw, each with a
 * noise value. Every property calls a private native getter on each access. The public
 * hasRollNoise, hasPitchNoise and hasYawNoise checks are separate native calls from the noise
 * getters.
 */
package com.lorvonex.sdk.sensordatasource

import com.lorvonex.sdk.sensordatasource.enums.EDataType

/** Represents a data object that contains attitude info. */
class AttitudeData internal constructor(data: SenseData) : SenseData(data, EDataType.Attitude) {
    val roll: Double
        get() = roll()

    val pitch: Double
        get() = pitch()

    val yaw: Double
        get() = yaw()

    val rollNoise: Double
        get() = rollNoise()

    val pitchNoise: Double
        get() = pitchNoise()

    val yawNoise: Double
        get() = yawNoise()

    private external fun roll(): Double
    private external fun pitch(): Double
    private external fun yaw(): Double
    private external fun rollNoise(): Double
    private external fun pitchNoise(): Double
    private external fun yawNoise(): Double

    external fun hasRollNoise(): Boolean
    external fun hasPitchNoise(): Boolean
    external fun hasYawNoise(): Boolean
}
