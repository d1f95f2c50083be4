package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EDriveSide(val value: Int) {
    Left(0),
    Right(1);

    override fun toString(): String = value.toString()
}
