package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EHighlightImagePosition(val value: Int) {
    Center(0),
    Top(1),
    Bottom(2);

    override fun toString(): String = value.toString()
}
