package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EMapSpeedLimitCoverage(val value: Int) {
    None(0),
    Partial(1),
    Full(2);

    override fun toString(): String = value.toString()
}
