package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ESurfaceType(val value: Int) {
    Asphalt(0),
    Paved(1),
    Unpaved(2),
    Unknown(3);

    override fun toString(): String = value.toString()
}
