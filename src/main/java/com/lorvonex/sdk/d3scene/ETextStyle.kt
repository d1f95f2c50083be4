package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ETextStyle(val value: Int) {
    NormalStyle(0),
    BoldStyle(1);

    override fun toString(): String = value.toString()
}
