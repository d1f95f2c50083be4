package com.lorvonex.sdk.sensordatasource

import com.lorvonex.sdk.sensordatasource.enums.EDataType
import com.lorvonex.sdk.util.EnumHelp

/** Represents a data object that contains acceleration info. */
class AccelerationData : SenseData {
    companion object {
        /**
         * Constructs an [AccelerationData] object, using the provided params.
         *
         * @param acquisitionTimestamp the acquisition timestamp.
         * @param x the x axis of the acceleration.
         * @param y the y axis of the acceleration.
         * @param z the z axis of the acceleration.
         * @param unitOfMeasurement the unit of measurement of the acceleration, either [EUnitOfMeasurement.G]
         * or [EUnitOfMeasurement.MeterPerSecond2].
         */
        fun produce(acquisitionTimestamp: Long, x: Double, y: Double, z: Double, unitOfMeasurement: EUnitOfMeasurement): AccelerationData =
            nProduce(acquisitionTimestamp, x, y, z, unitOfMeasurement.value)

        /**
         * The unit is passed as its integer value, so EUnitOfMeasurement values must match the
         * native codes, for example 1 for MeterPerSecond2.
         */
        private external fun nProduce(
            acquisitionTimestamp: Long,
            x: Double,
            y: Double,
            z: Double,
            unitOfMeasurement: Int
        ): AccelerationData
    }

    /**
     * Enum defining supported unit of measurement that can be used to express acceleration data.
     */
    enum class EUnitOfMeasurement(val value: Int) {
        /** The acceleration in g. */
        G(0),

        /** The acceleration in meters per second squared. */
        MeterPerSecond2(1);

        /**
         * Yields the numeric code rather than the name, for example "0" for G.
         */
        override fun toString(): String {
            return value.toString()
        }
    }

    private constructor(address: Long) : super(address)
    /**
     * Re-types a generic SenseData as Acceleration data.
     */
    internal constructor(data: SenseData) : super(data, EDataType.Acceleration)

    val x: Double
        get() = x()

    val y: Double
        get() = y()

    val z: Double
        get() = z()

    /**
     * Maps the native code back through EnumHelp, so codes 0 and 1 return G and MeterPerSecond2.
     */
    val unit: EUnitOfMeasurement
        get() {
            return EnumHelp.fromInt(unit())
        }

    private external fun unit(): Int

    private external fun x(): Double

    private external fun y(): Double

    private external fun z(): Double
}
