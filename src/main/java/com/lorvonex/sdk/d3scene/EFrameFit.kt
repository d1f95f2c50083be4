package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EFrameFit(val value: Int) {
    Fit(0),
    Fill(1),
    Stretch(2);

    override fun toString(): String = value.toString()
}
