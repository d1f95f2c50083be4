package com.lorvonex.sdk.sensordatasource

/**
 * Datasource fed with data pushed from outside the SDK.
 */
class ExternalDataSource private constructor(address: Long) : DataSource(address) {

    /**
     * Pushes data of the desired type to the data source.
     * @param data The data that will be sent.
     */
    external fun pushData(data: SenseData)
}
