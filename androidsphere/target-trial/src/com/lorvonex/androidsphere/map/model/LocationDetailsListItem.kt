package com.lorvonex.androidsphere.map.model

/**
 * Both fields are mutable, so an instance used as a map key can become unreachable after a change.
 */
data class LocationDetailsListItem(
	var imageType: Int = 0,
	var text: String = ""
)
