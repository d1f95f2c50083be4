package com.lorvonex.androidsphere.map.model

import android.graphics.Bitmap

/**
 * Every field defaults to null, an empty list or 0, so any subset can be filled in. copy() shares
 * these mutable lists between the two copies.
 */
data class LocationDetails(
	var text: String? = null,
	var description: String? = null,
	var image: Bitmap? = null,
	var buttons: MutableList<LocationDetailsButtonItem> = mutableListOf(),
	var items: MutableList<LocationDetailsListItem> = mutableListOf(),
	var publicTransportLines: MutableList<LocationDetailsPTLineData> = mutableListOf(),
	var publicTransportVehicles: MutableList<LocationDetailsPTVehicleData> = mutableListOf(),
	var wikipediaText: String? = null,
	var wikipediaDescription: String? = null,
	var wikipediaUrl: String? = null,
	var weatherTemperature: String? = null,
	var weatherTemperatureUnit: String? = null,
	var weatherAirQualityIndex: String? = null,
	var weatherAirQualityIndexColor: Int = 0,
	var weatherImage: Bitmap? = null
)
