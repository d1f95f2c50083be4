package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EArrowDirection(val value: Int) {
    None(0),
    Forward(1),
    Backward(2),
    Both(3);

    override fun toString(): String = value.toString()
}
