package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ERouteResultDetails(val value: Int) {
    Full(0),
    TimeDistance(1),
    Path(2);

    override fun toString(): String = value.toString()
}
