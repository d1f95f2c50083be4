package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ELineType(val value: Int) {
    Solid(0),
    Dashed(1),
    Dotted(2);

    override fun toString(): String = value.toString()
}
