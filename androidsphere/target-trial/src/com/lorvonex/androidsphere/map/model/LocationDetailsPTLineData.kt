package com.lorvonex.androidsphere.map.model

/**
 * isSelected counts in equals and hashCode, so toggling it changes equality.
 */
data class LocationDetailsPTLineData(
    var publicTransportLineName: String = "",
    var publicTransportLineBackgroundColor: Int = 0,
    var publicTransportLineTextColor: Int = 0,
    var isSelected: Boolean = false,
)
