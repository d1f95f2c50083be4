/*
 * toMarker yields null for an empty point list, else a Marker over a copy of the points.
 */
package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.places.Coordinates

class PTShape(val points: List<Coordinates>) {
    fun toMarker(): Marker? = if (points.isEmpty()) null else Marker(ArrayList(points))
}
