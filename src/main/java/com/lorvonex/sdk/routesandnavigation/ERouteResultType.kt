package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ERouteResultType(val value: Int) {
    Path(0),
    Range(1),
    Route(2);

    override fun toString(): String = value.toString()
}
