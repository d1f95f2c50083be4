package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EScriptVariant(val value: Int) {
    Native(0),
    Latin(1);

    override fun toString(): String = value.toString()
}
