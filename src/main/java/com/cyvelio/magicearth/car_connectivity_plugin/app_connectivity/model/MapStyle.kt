/*
 * Mutable map style made of a numeric style type and an elevation flag.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.model

data class MapStyle (
    var styleType: Int = 1,
    var withElevation: Boolean = false
)
