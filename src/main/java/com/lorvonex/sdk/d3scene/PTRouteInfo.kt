/*
 * Describes one route at a stop; only routeId and routeType are required, while names, colors,
 * heading, crowding and shape may be null.
 */
package com.lorvonex.sdk.d3scene

class PTRouteInfo(
    val routeId: Long,
    val routeShortName: String? = null,
    val routeLongName: String? = null,
    val routeType: PTRouteType,
    val routeColor: String? = null,
    val routeTextColor: String? = null,
    val heading: String? = null,
    val liveCrowding: PTCrowdingInfo? = null,
    val shape: PTShape? = null)
