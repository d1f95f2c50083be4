package com.lorvonex.sdk

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ESeverityLevel(val value: Int) {
    Info(0),
    Warning(1),
    Error(2);

    override fun toString(): String = value.toString()
}
