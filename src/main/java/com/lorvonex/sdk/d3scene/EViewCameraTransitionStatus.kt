package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EViewCameraTransitionStatus(val value: Int) {
    Stationary(0),
    Moving(1);

    override fun toString(): String = value.toString()
}
