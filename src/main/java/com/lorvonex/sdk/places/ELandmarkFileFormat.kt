package com.lorvonex.sdk.places

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ELandmarkFileFormat(val value: Int) {
    Kml(0),
    Gpx(1),
    GeoJson(2);

    override fun toString(): String = value.toString()
}
