package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EGeographicAreaType(val value: Int) {
    Undefined(0),
    Rectangle(1),
    Circle(2),
    Polygon(3),
    TilesCollection(4);

    override fun toString(): String = value.toString()
}
