/*
 * Holds crowding readings for a route; every field defaults to null when not supplied.
 */
package com.lorvonex.sdk.d3scene

class PTCrowdingInfo(
    val vehicles: Int? = null,
    val congestionLevel: PTCongestionLevel? = null,
    val occupancyStatus: PTOccupancyStatus? = null,
    val occupancyPercentage: Int? = null)
