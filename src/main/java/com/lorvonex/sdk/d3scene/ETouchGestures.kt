package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ETouchGestures(val value: Int) {
    OnTouch(1),
    OnMove(2),
    OnPinch(4),
    OnDoubleTouch(8),
    OnLongDown(16);

    override fun toString(): String = value.toString()
}
