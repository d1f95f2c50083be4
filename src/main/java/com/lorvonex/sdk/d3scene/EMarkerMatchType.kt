package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EMarkerMatchType(val value: Int) {
    Group(0),
    Marker(1),
    Polyline(2),
    Polygon(3);

    override fun toString(): String = value.toString()
}
