@file:JvmName("GeofenceKt")

package com.lorvonex.sdk.core

/**
 * One entry of the list returned by getProximityAreas: a Double paired with an area.
 */
typealias GeofenceProximityArea = Pair<Double, GeofenceArea>
