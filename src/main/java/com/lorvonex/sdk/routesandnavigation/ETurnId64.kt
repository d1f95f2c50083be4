package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ETurnId64(val value: Int) {
    Undefined(0),
    Straight(1),
    Right(2),
    Left(3);

    override fun toString(): String = value.toString()
}
