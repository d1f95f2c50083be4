package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EISOCodeType(val value: Int) {
    Iso2(0),
    Iso3(1);

    override fun toString(): String = value.toString()
}
