package com.lorvonex.androidsphere.search

/**
 * Receives the adapter position of a clicked row.
 */
interface ItemListener {
    fun onItemCLicked(position: Int)
}
