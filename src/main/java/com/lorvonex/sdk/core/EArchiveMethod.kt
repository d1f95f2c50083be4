package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EArchiveMethod(val value: Int) {
    Default(0),
    Zip(1);

    override fun toString(): String = value.toString()
}
