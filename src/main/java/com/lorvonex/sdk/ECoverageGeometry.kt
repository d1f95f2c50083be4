package com.lorvonex.sdk

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ECoverageGeometry(val value: Int) {
    None(0),
    Point(1),
    Polyline(2),
    Polygon(3);

    override fun toString(): String = value.toString()
}
