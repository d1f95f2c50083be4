package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EWatermarkPosition(val value: Int) {
    EWPCenter(0),
    EWPTopLeft(1),
    EWPTopRight(2),
    EWPBottomLeft(3),
    EWPBottomRight(4);

    override fun toString(): String = value.toString()
}
