/*
 * Describes a stop with its routes; alerts defaults to an empty list.
 */
package com.lorvonex.sdk.d3scene

class PTStop(
    val stopId: Long,
    val stopName: String,
    val isStation: Boolean? = null,
    val routes: List<PTRouteInfo>,
    val alerts: List<PTAlertInfo> = listOf())
