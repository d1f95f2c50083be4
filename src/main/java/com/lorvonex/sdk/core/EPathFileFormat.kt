package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EPathFileFormat(val value: Int) {
    Gpx(0),
    Kml(1),
    Nmea(2),
    GeoJson(3),
    PackedGeometry(4);

    override fun toString(): String = value.toString()
}
