package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ERenderRule(val value: Int) {
    Automatic(0),
    OnDemand(1);

    override fun toString(): String = value.toString()
}
