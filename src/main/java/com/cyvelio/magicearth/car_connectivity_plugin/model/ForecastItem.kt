/*
 * Forecast entry; coordinates have no default, so callers must pass them, possibly null.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.model

import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.places.Coordinates

data class ForecastItem(
    val image: Image? = null,
    val temperature: String = "",
    val coordinates: Coordinates?,
)
