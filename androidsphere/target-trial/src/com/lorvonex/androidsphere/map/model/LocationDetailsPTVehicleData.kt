package com.lorvonex.androidsphere.map.model

import android.graphics.Bitmap

/**
 * The image may stay null. Every field is mutable and feeds equals and hashCode, so don't mutate
 * instances held as set or map keys.
 */
data class LocationDetailsPTVehicleData(
    var publicTransportVehicleType: Int = 0,
    var publicTransportVehicleImage: Bitmap? = null,
    var publicTransportVehicleName: String = "",
    var publicTransportVehicleDestination: String = "",
    var publicTransportVehicleStatus: String = "",
    var publicTransportVehicleDepartureTime: String = "",
    var publicTransportVehicleDepartureTimeUnit: String = "",
    var publicTransportVehicleHasWheelchairSupport: Boolean = false,
    var publicTransportVehicleHasBicycleSupport: Boolean = false,
    var publicTransportVehicleBackgroundColor: Int = 0,
    var publicTransportVehicleTextColor: Int = 0,
    var publicTransportVehicleStatusColor: Int = 0
)
