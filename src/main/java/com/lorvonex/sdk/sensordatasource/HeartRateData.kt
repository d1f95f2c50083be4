package com.lorvonex.sdk.sensordatasource

import com.lorvonex.sdk.sensordatasource.enums.EDataType

/**
 * Recent available heart rate data.
 */
class HeartRateData : SenseData {
    private constructor(address: Long) : super(address)

    /**
     * Views a generic SenseData as heart-rate data, tagged with EDataType.HeartRate.
     */
    constructor(data: SenseData) : super(data, EDataType.HeartRate)

    /** Heart rate value, in BPM. */
    val heartRate get() = heartRate()

    private external fun heartRate(): Int

    companion object {
        /**
         * Builds a sample from an acquisition timestamp and a BPM value.
         */
        external fun produce(acquisitionTimestamp: Long, heartRate: Int): HeartRateData
    }
}
