package com.lorvonex.androidsphere.route.model

/**
 * The default list is created fresh for each instance, so instances never share one list.
 */
data class PublicTransportVehiclePageItem (
    var pageItems: MutableList<PublicTransportVehicleItem> = mutableListOf()
)
