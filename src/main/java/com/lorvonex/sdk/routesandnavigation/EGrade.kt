package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EGrade(val value: Int) {
    Flat(0),
    Moderate(1),
    Steep(2),
    VerySteep(3);

    override fun toString(): String = value.toString()
}
