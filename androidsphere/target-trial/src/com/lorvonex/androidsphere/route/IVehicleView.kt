package com.lorvonex.androidsphere.route

/**
 * Callbacks a vehicle screen implements: close, refresh and busy indicator.
 */
interface IVehicleView {
    fun close()
    fun refresh()
    fun showBusyIndicator()
    fun hideBusyIndicator()
}
