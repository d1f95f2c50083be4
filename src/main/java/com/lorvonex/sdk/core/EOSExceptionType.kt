package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EOSExceptionType(val value: Int) {
    Java(0),
    Native(1);

    override fun toString(): String = value.toString()
}
