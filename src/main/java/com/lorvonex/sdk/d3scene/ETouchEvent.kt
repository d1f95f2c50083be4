package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ETouchEvent(val value: Int) {
    Down(0),
    Up(1),
    Move(2),
    Cancel(3);

    override fun toString(): String = value.toString()
}
