package com.lorvonex.androidsphere.utils

/**
 * Called with the new snap position each time it changes.
 */
interface IOnSnapPositionChangeListener {
    fun onSnapPositionChange(position: Int)
}
