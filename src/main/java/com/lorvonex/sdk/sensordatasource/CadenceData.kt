/*
 * Carries a cadence value, either produced natively from a timestamp and cadence or retyped from
 * sense data, and reads it through a native getter on each access.
 */
package com.lorvonex.sdk.sensordatasource

import androidx.annotation.IntRange
import com.lorvonex.sdk.sensordatasource.enums.EDataType

class CadenceData : SenseData {
    companion object {
        external fun produce(acquisitionTimestamp: Long, cadence: Int): CadenceData
    }

    private constructor(address: Long) : super(address)
    internal constructor(data: SenseData) : super(data, EDataType.Cadence)
    val cadence: Int
        @IntRange(from = 0) get() = cadence()

    private external fun cadence(): Int
}
