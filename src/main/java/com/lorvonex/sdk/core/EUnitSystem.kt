package com.lorvonex.sdk.core

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EUnitSystem(val value: Int) {
    Metric(0),
    ImperialUk(1),
    ImperialUs(2);

    override fun toString(): String = value.toString()
}
