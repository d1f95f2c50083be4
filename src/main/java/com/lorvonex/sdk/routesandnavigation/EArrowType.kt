package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EArrowType(val value: Int) {
    None(0),
    Simple(1),
    Junction(2);

    override fun toString(): String = value.toString()
}
