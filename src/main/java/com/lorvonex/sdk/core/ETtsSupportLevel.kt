package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ETtsSupportLevel(val value: Int) {
    NotSupported(0),
    Supported(1),
    Available(2);

    override fun toString(): String = value.toString()
}
