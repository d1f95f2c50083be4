package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ENavigationRouteUpdateRate(val value: Int) {
    Default(0),
    Low(1),
    High(2);

    override fun toString(): String = value.toString()
}
