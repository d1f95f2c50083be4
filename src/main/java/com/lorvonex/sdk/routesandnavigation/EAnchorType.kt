package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EAnchorType(val value: Int) {
    Left(0),
    Right(1),
    Center(2);

    override fun toString(): String = value.toString()
}
