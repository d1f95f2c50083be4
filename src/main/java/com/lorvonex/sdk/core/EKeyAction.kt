package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EKeyAction(val value: Int) {
    Down(0),
    Up(1);

    override fun toString(): String = value.toString()
}
