/*
 * Describes a past route by name and landmark waypoints, with a route icon by default.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.model

import com.cyvelio.magicearth.car_connectivity_plugin.R
import com.lorvonex.sdk.places.Landmark

class HistoryRouteModel(
    val imageResourceId: Int = R.drawable.ic_route_24,
    val routeName: String,
    val waypoints: List<Landmark>
)
