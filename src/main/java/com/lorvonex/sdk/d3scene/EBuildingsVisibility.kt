package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EBuildingsVisibility(val value: Int) {
    Default(0),
    Hide(1),
    TwoDimensional(2),
    ThreeDimensional(3);

    override fun toString(): String = value.toString()
}
