package com.lorvonex.sdk.sensordatasource

import com.lorvonex.sdk.sensordatasource.enums.EDataType

/**
 * Makes the engine's data sources: the live one over the device's sensors, or an external one
 * into which the app pushes data of the given types.
 */
object DataSourceFactory {
    /** The live data source, or null when the engine cannot make one. */
    fun produceLive(): DataSource? = nProduceLive()

    /** An external data source accepting [types], or null when the engine cannot make one. */
    fun produceExternal(types: ArrayList<EDataType>): ExternalDataSource? =
        nProduceExternal(types.map { it.value }.toIntArray())

    private external fun nProduceLive(): DataSource?
    private external fun nProduceExternal(types: IntArray): ExternalDataSource?
}
