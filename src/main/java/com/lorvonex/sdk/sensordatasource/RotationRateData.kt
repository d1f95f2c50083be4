package com.lorvonex.sdk.sensordatasource

import com.lorvonex.sdk.sensordatasource.enums.EDataType

/**
 * Sense data containing rotation rate information.
 *
 * @constructor Constructs a RotationRateData from another SenseData object.
 *
 *  @param data the [SenseData] used for obtaining a [RotationRateData] object instance.
 */
@Suppress("unused")
class RotationRateData : SenseData {

    private constructor(address: Long) : super(address)

    /**
     * Shares the native object only when data.type is RotationRate. Any other type leaves the
     * object built from 0L.
     */
    constructor(data: SenseData) : super(data, EDataType.RotationRate)

    /**
     * Each axis value is read from native code on every access, not cached.
     */
    val x: Double get() = x()

    val y: Double get() = y()

    val z: Double get() = z()

    private external fun x(): Double
    private external fun y(): Double
    private external fun z(): Double

    companion object {

        /**
         * Produces a RotationRateData object.
         */
        external fun produce(
            acquisitionTimestamp: Long,
            rotationRateAroundXAxis: Double,
            rotationRateAroundYAxis: Double,
            rotationRateAroundZAxis: Double
        ): RotationRateData
    }
}
