package com.lorvonex.androidsphere.utils

/**
 * Interface to retrieve an resources from internal files
 *
 */
interface ResourceProvider {

    /**
     * Method to retrieve a string by id from android string files
     *
     * @param id the android resources id
     */
    fun getString(id: Int): String
}
