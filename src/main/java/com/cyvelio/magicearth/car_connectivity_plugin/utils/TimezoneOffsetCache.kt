package com.cyvelio.magicearth.car_connectivity_plugin.utils

import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.core.Time
import com.lorvonex.sdk.core.TimezoneResult
import com.lorvonex.sdk.core.TimezoneService
import com.lorvonex.sdk.places.Coordinates

/*
  Caches the offset between a reference universal time and the local time at a
  given location, keyed on a GRID_DEGREES grid. A hit is a cheap map read; the
  SDK is only called on a miss.
*/
object TimezoneOffsetCache {
  /**
   * About 0.01 degrees, so nearby positions share one cached offset.
   */
  private const val GRID_DEGREES = 0.01

  private val cache = HashMap<Long, Long>()
  private val progressListener = ProgressListener()

  fun getOffsetMillis(latitude: Double, longitude: Double, universalNow: Time): Long? {
    val key = keyFor(latitude, longitude)
    cache[key]?.let { return it }

    val result = TimezoneResult()
    val coordinates = Coordinates(latitude, longitude)
    TimezoneService.getTimezoneInfoWithCoordinates(result, coordinates, universalNow, progressListener)

    // With no local time, nothing is cached and null is returned, so the next call for that cell
    // asks the SDK again.
    val localTime = result.localTime ?: return null
    val offset = localTime.longValue - universalNow.longValue
    cache[key] = offset
    return offset
  }

  private fun keyFor(latitude: Double, longitude: Double): Long {
    // Example: 45.123, -7.456 gives grid 4512 and -746.
    val gridLatitude = Math.round(latitude / GRID_DEGREES)
    val gridLongitude = Math.round(longitude / GRID_DEGREES)
    // Latitude goes in the high 32 bits; longitude is masked to 32 bits so a negative value does
    // not sign-extend over the latitude bits.
    return (gridLatitude shl 32) xor (gridLongitude and 0xFFFFFFFFL)
  }
}
