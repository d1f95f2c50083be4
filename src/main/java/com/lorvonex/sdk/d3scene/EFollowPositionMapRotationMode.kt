package com.lorvonex.sdk.d3scene

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EFollowPositionMapRotationMode(val value: Int) {
    PositionHeading(0),
    Compass(1),
    Fixed(2);

    override fun toString(): String = value.toString()
}
