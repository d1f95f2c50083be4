package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EDisplayType(val value: Int) {
    Common(0),
    Selected(1),
    Hidden(2);

    override fun toString(): String = value.toString()
}
