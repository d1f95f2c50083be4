package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EProxyType(val value: Int) {
    Direct(0),
    Http(1),
    Socks(2);

    override fun toString(): String = value.toString()
}
