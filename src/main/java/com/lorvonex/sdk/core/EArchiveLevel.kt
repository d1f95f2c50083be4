package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EArchiveLevel(val value: Int) {
    Store(0),
    Fast(1),
    Balanced(2),
    Best(3);

    override fun toString(): String = value.toString()
}
