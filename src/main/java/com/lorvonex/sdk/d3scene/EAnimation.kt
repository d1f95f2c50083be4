package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EAnimation(val value: Int) {
    None(0),
    Linear(1),
    Fly(2);

    override fun toString(): String = value.toString()
}
