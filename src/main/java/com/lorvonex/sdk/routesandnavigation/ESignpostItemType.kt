package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ESignpostItemType(val value: Int) {
    Invalid(0),
    PlaceName(1),
    RouteNumber(2),
    RouteName(3),
    ExitNumber(4),
    ExitName(5),
    Pictogram(6),
    OtherDestination(7);

    override fun toString(): String = value.toString()
}
