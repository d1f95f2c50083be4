/*
 * Maps a map style's type and elevation flag to one of six fixed numeric style identifiers.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.utils

import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.model.MapStyle

object AssetUtils {

  private const val ID_DAY = 8589937785
  private const val ID_NIGHT = 8589937786
  private const val ID_DAY_ELEVATION = 8589939007
  private const val ID_NIGHT_ELEVATION = 8589939008
  private const val ID_SATELLITE = 8589939009
  private const val ID_SATELLITE_ELEVATION = 8589939010

  /**
   * Type 2 selects the night pair, 3 the satellite pair, and any other value the day pair;
   * withElevation then picks the elevation variant, so type 3 with elevation yields
   * ID_SATELLITE_ELEVATION.
   */
  fun getMapStyleIdFor(style: MapStyle): Long {
    return when (style.styleType) {
      2 -> {
        // night
        if (style.withElevation)
          ID_NIGHT_ELEVATION.toLong() else ID_NIGHT.toLong()
      }

      3 -> {
        // satellite
        if (style.withElevation) ID_SATELLITE_ELEVATION.toLong() else ID_SATELLITE.toLong()
      }

      else -> {
        // day
        if (style.withElevation) ID_DAY_ELEVATION.toLong() else ID_DAY.toLong()
      }
    }
  }
}
