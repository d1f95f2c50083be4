package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ETrafficEventImpactZone(val value: Int) {
    Point(0),
    Segment(1),
    Area(2);

    override fun toString(): String = value.toString()
}
