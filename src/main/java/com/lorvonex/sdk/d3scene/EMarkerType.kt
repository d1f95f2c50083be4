package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EMarkerType(val value: Int) {
    Point(0),
    Polyline(1),
    Polygon(2);

    override fun toString(): String = value.toString()
}
