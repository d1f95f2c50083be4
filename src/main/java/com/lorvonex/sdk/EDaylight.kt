package com.lorvonex.sdk

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EDaylight(val value: Int) {
    Day(0),
    Night(1),
    Dawn(2),
    Dusk(3);

    override fun toString(): String = value.toString()
}
