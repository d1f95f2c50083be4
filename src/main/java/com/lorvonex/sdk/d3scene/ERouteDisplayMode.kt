package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ERouteDisplayMode(val value: Int) {
    Full(0),
    Branches(1);

    override fun toString(): String = value.toString()
}
