package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EMapProviderId(val value: Int) {
    Unknown(0),
    OpenStreetMap(1),
    Internal(2);

    override fun toString(): String = value.toString()
}
