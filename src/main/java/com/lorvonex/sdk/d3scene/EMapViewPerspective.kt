package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EMapViewPerspective(val value: Int) {
    TwoDimensional(0),
    ThreeDimensional(1);

    override fun toString(): String = value.toString()
}
