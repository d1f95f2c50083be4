package com.lorvonex.androidsphere.route

/**
 * close, refreshItems and refreshItem are called from blocks posted to the UI handler.
 */
interface IRouteDescriptionView {
    fun close()
    fun refreshItems()
    fun refreshItem(index: Int)
}
