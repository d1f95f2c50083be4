package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ETZStatus(val value: Int) {
    Success(0),
    TimezoneNotFound(1);

    override fun toString(): String = value.toString()
}
