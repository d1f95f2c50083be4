package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ETextAlignment(val value: Int) {
    Center(0),
    CenterBottom(1),
    Left(2),
    Right(3);

    override fun toString(): String = value.toString()
}
