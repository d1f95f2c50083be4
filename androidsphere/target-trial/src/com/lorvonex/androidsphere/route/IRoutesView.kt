package com.lorvonex.androidsphere.route

/**
 * Callbacks a routes screen implements: close, refresh, toolbar text and busy indicator.
 */
interface IRoutesView {
    fun close()
    fun refresh()
    fun refreshSelectedItem(selectedIndex: Int)
    fun refreshToolbarText(text: String)
    fun showBusyIndicator()
    fun hideBusyIndicator()
}
