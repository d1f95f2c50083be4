package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EHighlightLineType(val value: Int) {
    Solid(0),
    Dashed(1),
    Dotted(2);

    override fun toString(): String = value.toString()
}
