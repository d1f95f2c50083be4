package com.lorvonex.androidsphere.route.model

/**
 * Departure time and its unit are kept as separate strings; the status color defaults to 0.
 */
data class PublicTransportVehicleItem(
    var stationName: String = "",
    var stationStatus: String = "",
    var isUpcomingStation: Boolean = false,
    var stationDepartureTime: String = "",
    var stationDepartureTimeUnit: String = "",
    var stationStatusColor:Int = 0
)
