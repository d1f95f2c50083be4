/*
 * Holds one page of voice items with its title and empty-state texts.
 */
package com.lorvonex.androidsphere.voices.model

data class VoicesPageItem(
    var pageItems: MutableList<VoiceItem?> = arrayListOf(),
    var noDataText: String = "",
    var noDataDescription: String = "",
    var title: String = ""
)
