package com.lorvonex.sdk.projection

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EHemisphere(val value: Int) {
    North(0),
    South(1);

    override fun toString(): String = value.toString()
}
