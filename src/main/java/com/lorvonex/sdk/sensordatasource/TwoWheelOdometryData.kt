package com.lorvonex.sdk.sensordatasource

import com.lorvonex.sdk.sensordatasource.enums.EDataType

/**
 * Sense data that contains odometry information about a two-wheeler vehicle.
 *
 * @constructor Construct a new TwoWheelOdometryData object from a [SenseData] object.
 *
 *  @param data the [SenseData] used for obtaining a [TwoWheelOdometryData] object.
 */
@Suppress("unused")
class TwoWheelOdometryData : SenseData {

    private constructor(address: Long) : super(address)

    /**
     * Only TwoWheelOdometry data is shared. Other types leave the object built from 0L.
     */
    constructor(data: SenseData) : super(data, EDataType.TwoWheelOdometry)

    /**
     * If produce is called with just a timestamp, vehicleSpeed is sent as -1.0f and both
     * revolution counts as 0.
     */
    companion object {

        /**
         * Method to produce a mock odometry sense data object.
         *
         * @param acquisitionTimestamp time must be in epoch Unix format in milliseconds.
         * @param vehicleSpeed The speed of the vehicle in m/s.
         * @param frontWheelRevolutions The number of front wheel revolutions.
         * @param rearWheelRevolutions The number of rear wheel revolutions.
         *
         * @return a TwoWheelOdometryData instance.
         */
        external fun produce(
            acquisitionTimestamp: Long,
            vehicleSpeed: Float = (-1.0).toFloat(),
            frontWheelRevolutions: Long = 0,
            rearWheelRevolutions: Long = 0,
        ): TwoWheelOdometryData
    }

    /**
     * Speed of the vehicle in m/s as obtained from odometry data.
     */
    val vehicleSpeed: Float get() = vehicleSpeed()

    private external fun vehicleSpeed(): Float

    /**
     * The number of front wheel revolutions as reported by the sensor.
     */
    val frontWheelRevolutions: Long get() = frontWheelRevolutions()

    private external fun frontWheelRevolutions(): Long

    /**
     * The number of rear wheel revolutions as reported by the sensor.
     */
    val rearWheelRevolutions: Long get() = rearWheelRevolutions()

    private external fun rearWheelRevolutions(): Long
}
