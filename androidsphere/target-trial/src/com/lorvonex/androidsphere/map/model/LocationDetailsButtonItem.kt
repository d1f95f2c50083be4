package com.lorvonex.androidsphere.map.model

import android.graphics.Bitmap

/**
 * Bitmap does not override equals, so two items with identical pixels but separate Bitmap objects
 * compare unequal.
 */
data class LocationDetailsButtonItem(
	var image: Bitmap? = null,
	var type: Int = 0,
	var text: String = ""
)
