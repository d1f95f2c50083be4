package com.lorvonex.androidsphere.map.model

/**
 * Every field has a default, so an empty item can be created first and filled in field by field.
 */
data class NavMenuTextsPagerItem(
    var eta: String = "",
    var etaUnit: String = "",
    var rtt: String = "",
    var rttUnit: String = "",
    var rttColor: Int = 0,
    var rtd: String = "",
    var rtdUnit: String = "",
    var iconTint: Int = 0
)
