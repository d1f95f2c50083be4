package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ERangeType(val value: Int) {
    Default(0),
    Distance(1),
    Time(2),
    Energy(3);

    override fun toString(): String = value.toString()
}
