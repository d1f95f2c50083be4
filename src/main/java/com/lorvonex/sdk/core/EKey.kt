package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EKey(val value: Int) {
    Up(0),
    Down(1),
    Left(2),
    Right(3),
    ZoomIn(4),
    ZoomOut(5),
    Enter(6),
    Back(7);

    override fun toString(): String = value.toString()
}
